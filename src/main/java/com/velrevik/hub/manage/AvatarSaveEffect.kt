package com.velrevik.hub.manage

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Side-effect keyed on [trigger]. When [trigger] is `true` and [bitmap] is non-null, renders the
 * transformed avatar on `Dispatchers.Default`, passes the resulting bytes to [onSave] and, once
 * [onSave] has returned, calls [onDone].
 *
 * @param trigger Set to `true` to render and save the current avatar state.
 * @param bitmap The source bitmap the user transformed. Pass `null` to be a no-op.
 * @param viewportPx Square preview edge size in pixels.
 * @param offset Translation captured from the pan/zoom gesture state.
 * @param zoom Zoom multiplier.
 * @param rotation Rotation applied to the avatar.
 * @param filter Selected filter as an int.
 * @param saturation Saturation slider state.
 * @param onSave Receives the rendered bytes.
 * @param onDone Called after [onSave] completes.
 */
@Composable
fun SaveEffect(trigger: Boolean,
               bitmap: Bitmap?,
               viewportPx: Float,
               offset: Offset,
               zoom: Float,
               rotation: Float,
               filter: Int,
               saturation: Float,
               onSave: suspend (ByteArray) -> Unit,
               onDone: () -> Unit) {
  // Keyed only on trigger, so the render starts when trigger changes, and changes to bitmap or the
  // transform values alone never start a render.
  LaunchedEffect(trigger) {
    if (!trigger || bitmap == null) return@LaunchedEffect
    // The render runs off the main thread; when it returns, the coroutine is back in the effect's
    // context, so onSave and onDone run there.
    val bytes = withContext(Dispatchers.Default) {
      renderAvatar(
        bitmap,
        viewportPx,
        offset.x,
        offset.y,
        zoom,
        rotation,
        filter,
        saturation,
      )
    }
    onSave(bytes)
    // Runs only after onSave returns, so it never follows a failed save.
    onDone()
  }
}
