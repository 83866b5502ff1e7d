#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes), then links the
# app's and the libraries' resources with Debian's aapt into target/resources.ap_ and writes the
# libraries' R classes into target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
out=$top/target
rm -rf "$out/aars-x" "$out/generated-sources/r"
mkdir -p "$out/aars-x" "$out/classes" "$out/generated-sources/r"
res=()
pkgs=()
for aar in "$out"/aars/*.aar; do
  dir=$out/aars-x/$(basename "$aar" .aar)
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out/classes" && jar xf "$j")
  done
  if [ -d "$dir/res" ]; then
    # aapt1 reads neither aapt2's <id/> tag nor android:lStar (framework-res is API 29).
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -J "$out/generated-sources/r" --extra-packages "$extra" \
  -F "$out/resources.ap_"
# These R classes are committed and compiled from src/main/java instead.
rm -f "$out/generated-sources/r/com/velrevik/hub/R.java" \
  "$out/generated-sources/r/androidx/lifecycle/runtime/R.java"
