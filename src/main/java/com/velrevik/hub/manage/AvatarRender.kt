package com.velrevik.hub.manage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.velrevik.hub.R
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Avatar editing: pan/zoom/rotate into a square crop, a handful of one-tap
 * filters as ColorMatrix presets over the source bitmap, and a saturation
 * scale applied after the filter matrix (0 = mono, 1 = filter only,
 * >1 = pumped).
 *
 * [renderAvatar] draws the transformed source into a square (512px by
 * default), then JPEG-encodes it.
 */

/**
 * (label res, color-matrix preset). The original entry leaves the matrix as
 * identity; mono and vivid change saturation, warm and cool scale and offset
 * the color channels (warm towards red, cool towards blue).
 */
val AVATAR_FILTERS: List<Pair<Int, (ColorMatrix) -> Unit>> = listOf(
    R.string.hub_filter_original to { _: ColorMatrix -> },
    R.string.hub_filter_mono to { cm: ColorMatrix -> cm.setSaturation(0f) },
    R.string.hub_filter_warm to { cm: ColorMatrix ->
        cm.set(
            floatArrayOf(
                1.08f, 0f, 0f, 0f, 8f,
                0f, 1.02f, 0f, 0f, 2f,
                0f, 0f, 0.92f, 0f, -6f,
                0f, 0f, 0f, 1f, 0f,
            ),
        )
    },
    R.string.hub_filter_cool to { cm: ColorMatrix ->
        cm.set(
            floatArrayOf(
                0.92f, 0f, 0f, 0f, -6f,
                0f, 1f, 0f, 0f, 0f,
                0f, 0f, 1.08f, 0f, 8f,
                0f, 0f, 0f, 1f, 0f,
            ),
        )
    },
    R.string.hub_filter_vivid to { cm: ColorMatrix ->
        cm.setSaturation(1.35f)
        // Runs after the saturation boost: each channel is scaled by 1.08 and lowered by 8, e.g.
        // 200 becomes 208 and 50 becomes 46, which widens contrast around 100.
        cm.postConcat(
            ColorMatrix(
                floatArrayOf(
                    1.08f, 0f, 0f, 0f, -8f,
                    0f, 1.08f, 0f, 0f, -8f,
                    0f, 0f, 1.08f, 0f, -8f,
                    0f, 0f, 0f, 1f, 0f,
                ),
            ),
        )
    },
)

/**
 * Combined color matrix: the selected preset first, then a saturation scale
 * (1f = neutral) posted after it.
 */
fun avatarColorMatrix(filterIndex: Int, saturation: Float): ColorMatrix {
    val cm = ColorMatrix()
    // An out-of-range index gets no preset and leaves the identity matrix, so only the saturation
    // step applies.
    AVATAR_FILTERS.getOrNull(filterIndex)?.second?.invoke(cm)
    // Skipped at 1f because a neutral saturation matrix would not change the result.
    if (saturation != 1f) {
        cm.postConcat(ColorMatrix().apply { setSaturation(saturation) })
    }
    return cm
}

/**
 * Downsampled + EXIF-straightened copy of the picked image. The stream is
 * copied into a cache file first, which is then decoded. Returns null on
 * any failure.
 */
fun loadEditableBitmap(context: Context, uri: Uri, maxDim: Int = 1600): Bitmap? {
    return runCatching {
        // The same cache file is used on every call, so each load overwrites the previous source.
        val cacheFile = File(context.cacheDir, "avatar-edit-src")
        context.contentResolver.openInputStream(uri)?.use { input ->
            cacheFile.outputStream().use { out -> input.copyTo(out) }
        } ?: return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(cacheFile.path, bounds)
        var sample = 1
        // Halves until both sides are at most twice maxDim, e.g. 8000px with maxDim 1600 gives
        // sample 4 and a 2000px decode.
        while (bounds.outWidth / sample > maxDim * 2 || bounds.outHeight / sample > maxDim * 2) {
            sample *= 2
        }
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        val decoded = BitmapFactory.decodeFile(cacheFile.path, opts) ?: return null
        val degrees = when (
            ExifInterface(cacheFile.path)
                .getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL,
                )
        ) {
            // Only pure rotations are handled; mirrored orientations are decoded without any
            // correction.
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        if (degrees == 0f) {
            decoded
        } else {
            val m = Matrix().apply { postRotate(degrees) }
            // The rotated copy swaps width and height for 90 and 270 degrees.
            Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, m, true)
        }
    }.getOrNull()
}

/**
 * Bakes the transform into a square bitmap: source centered, scaled by
 * `fit * zoom` (center-crop), rotated about its center, moved to the
 * viewport center plus the drag offset (viewport px), then scaled to
 * [outSize].
 */
fun renderAvatar(
    source: Bitmap,
    viewportPx: Float,
    offsetX: Float,
    offsetY: Float,
    zoom: Float,
    rotationDeg: Float,
    filterIndex: Int,
    saturation: Float,
    outSize: Int = 512,
): ByteArray {
    val out = Bitmap.createBitmap(outSize, outSize, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(out)
    // Offsets are in viewport px; this final scale maps the viewport onto outSize, e.g. 512 / 1024
    // = 0.5.
    val scale = outSize / viewportPx
    // The larger of the two ratios makes the short side fill the viewport, e.g. 2000x1000 in 1000
    // gives 1.0 and crops the long side.
    val base = maxOf(viewportPx / source.width, viewportPx / source.height)
    val matrix = Matrix().apply {
        // The order matters: centering first lets scale and rotation pivot on the image center.
        postTranslate(-source.width / 2f, -source.height / 2f)
        postScale(base * zoom, base * zoom)
        postRotate(rotationDeg)
        postTranslate(viewportPx / 2f + offsetX, viewportPx / 2f + offsetY)
        postScale(scale, scale)
    }
    val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        colorFilter = ColorMatrixColorFilter(avatarColorMatrix(filterIndex, saturation))
    }
    canvas.drawBitmap(source, matrix, paint)
    val stream = ByteArrayOutputStream()
    out.compress(Bitmap.CompressFormat.JPEG, 90, stream)
    return stream.toByteArray()
}
