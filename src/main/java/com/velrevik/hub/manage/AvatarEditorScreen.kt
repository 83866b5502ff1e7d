/*
 * Shows a full-screen editor that loads the image at the given uri on the IO dispatcher, then
 * draws it into a square canvas through a matrix built from pan, zoom and rotation state, shading
 * everything outside an inscribed circle. Canvas gestures, the rotate button, the filter strip and
 * the saturation slider all write into remembered state, and each change redraws the canvas.
 * Pressing save only sets a flag; SaveEffect receives that flag with the current bitmap, viewport
 * width and transform values, and clears the flag through onDone.
 */
package com.velrevik.hub.manage

import android.graphics.ColorMatrixColorFilter
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.RotateRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velrevik.hub.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A filtered, pannable, zoomable, rotatable square avatar editor with a circular crop preview.
 */
@Composable
fun AvatarEditorScreen(
    image: Uri,
    onCancel: () -> Unit,
    onSave: suspend (ByteArray) -> Unit,
) {
    val context = LocalContext.current
    // Stays null until loading finishes, or for good if loading fails; the body uses null to
    // choose between the spinner, the error message and the canvas.
    var bitmap by remember { mutableStateOf<Bitmap?>(null) }
    // Pan in canvas pixels, added after scaling and rotation, so it moves the image on screen
    // rather than in bitmap coordinates.
    var offset by remember { mutableStateOf(Offset.Zero) }
    var zoom by remember { mutableFloatStateOf(1f) }
    var rotation by remember { mutableFloatStateOf(0f) }
    var saturation by remember { mutableFloatStateOf(1f) }
    var filter by remember { mutableIntStateOf(0) }
    // Written only inside the Canvas draw block, so it stays 0 until the first frame; save is
    // gated on it being positive.
    var viewportPx by remember { mutableFloatStateOf(0f) }
    var loadFailed by remember { mutableStateOf(false) }
    // Set by the save button and reset only through SaveEffect's onDone, which also keeps the
    // button disabled and relabelled in between.
    var saving by remember { mutableStateOf(false) }

    // Keyed on the uri, so a new image restarts the load; a null result marks the load as failed
    // instead of showing the spinner forever.
    LaunchedEffect(image) {
        bitmap = withContext(Dispatchers.IO) { loadEditableBitmap(context, image) }
        if (bitmap == null) loadFailed = true
    }
    BackHandler(onBack = onCancel)

    Surface(modifier = Modifier.fillMaxSize(), color = Color.Black) {
        Column(
            Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(),
        ) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onCancel) {
                    Icon(Icons.Filled.Close, stringResource(R.string.action_cancel), tint = Color.White)
                }
                Text(
                    stringResource(R.string.field_edit_photo),
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.weight(1f),
                )
                // Steps a quarter turn and wraps at 360, e.g. 270 becomes 0; gesture rotation is
                // added without wrapping, so the value can also leave that range.
                IconButton(onClick = { rotation = (rotation + 90f) % 360f }) {
                    Icon(Icons.AutoMirrored.Filled.RotateRight, stringResource(R.string.avatar_rotate_90), tint = Color.White)
                }
            }
            Box(
                Modifier.fillMaxWidth().weight(1f).padding(18.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Copied to a local so the smart cast to non-null holds inside the draw lambda.
                val loaded = bitmap
                if (loaded == null) {
                    if (loadFailed) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(stringResource(R.string.err_open_image), color = Color.White)
                            TextButton(onClick = onCancel) { Text(stringResource(R.string.action_cancel)) }
                        }
                    } else {
                        CircularProgressIndicator(color = Color.White)
                    }
                } else {
                    Canvas(
                        Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(6.dp))
                            .pointerInput(Unit) {
                                // Keyed on Unit, so the detector is never restarted, but the
                                // lambda reads the state delegates on each event and always sees
                                // current values.
                                detectTransformGestures { _, pan, gestureZoom, gestureRotation ->
                                    offset += pan
                                    // Zoom multiplies with each gesture step and is clamped, so
                                    // below 1 the image can shrink inside the circle.
                                    zoom = (zoom * gestureZoom).coerceIn(0.4f, 8f)
                                    rotation += gestureRotation
                                }
                            },
                    ) {
                        viewportPx = size.width
                        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
                            colorFilter = ColorMatrixColorFilter(avatarColorMatrix(filter, saturation))
                        }
                        // Cover scale, so at zoom 1 the shorter side fills the square: a 1000×500
                        // bitmap in a 400 px canvas gives max(0.4, 0.8) = 0.8, an 800×400 image.
                        val base = maxOf(size.width / loaded.width, size.width / loaded.height)
                        // Post-operations run in order: centre the bitmap on the origin, scale,
                        // rotate about that centre, then move it to the canvas centre plus the
                        // pan.
                        val matrix = Matrix().apply {
                            postTranslate(-loaded.width / 2f, -loaded.height / 2f)
                            postScale(base * zoom, base * zoom)
                            postRotate(rotation)
                            postTranslate(size.width / 2f + offset.x, size.height / 2f + offset.y)
                        }
                        drawIntoCanvas { canvas ->
                            canvas.nativeCanvas.drawBitmap(loaded, matrix, paint)
                            // The paint is built on each draw, so it always matches the current
                            // frame.
                            val shade = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x99000000.toInt() }
                            val circle = Path().apply {
                                // The rectangle is wound clockwise and the circle
                                // counter-clockwise, so under the default winding fill the
                                // circle's interior nets to zero and only the area outside the
                                // crop circle is shaded.
                                addRect(0f, 0f, size.width, size.height, Path.Direction.CW)
                                addCircle(size.width / 2f, size.height / 2f, size.width / 2f, Path.Direction.CCW)
                            }
                            canvas.nativeCanvas.drawPath(circle, shade)
                        }
                    }
                }
            }
            // The strip and slider only replace state; the colour matrix is rebuilt from them on
            // the next draw.
            AvatarFilterStrip(selected = filter, onSelected = { filter = it })
            AvatarSaturationSlider(value = saturation, onValueChange = { saturation = it })
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(onClick = onCancel) {
                    Text(stringResource(R.string.action_cancel), color = Color.White)
                }
                Spacer(Modifier.weight(1f))
                // Disabled while loading, after a failed load, during a save and before the first
                // draw, so SaveEffect never starts without a bitmap and a viewport width.
                Button(
                    onClick = { saving = true },
                    enabled = bitmap != null && !saving && viewportPx > 0f,
                ) {
                    Text(
                        if (saving) stringResource(R.string.action_saving) else stringResource(R.string.action_save),
                    )
                }
            }
            // Receives the same pan, zoom, rotation, filter and saturation the canvas draws with,
            // along with the viewport width in pixels.
            SaveEffect(
                trigger = saving,
                bitmap = bitmap,
                viewportPx = viewportPx,
                offset = offset,
                zoom = zoom,
                rotation = rotation,
                filter = filter,
                saturation = saturation,
                onSave = onSave,
                onDone = { saving = false },
            )
        }
    }
}
