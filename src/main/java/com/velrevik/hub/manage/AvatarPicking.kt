package com.velrevik.hub.manage

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import java.io.File

/**
 * The picked avatar image plus the actions that change it: gallery
 * ([ActivityResultContracts.GetContent]) and a camera shot into a
 * FileProvider file in the cache. Create it via [rememberAvatarPicking].
 */
class AvatarPicking(
    val pickedUri: Uri?,
    val onClear: () -> Unit,
    val onGallery: () -> Unit,
    val onCamera: () -> Unit,
)

/**
 * Each call returns a fresh holder built from the current state, so callers must re-read it after
 * recomposition rather than keep an old instance.
 */
@Composable
fun rememberAvatarPicking(context: Context): AvatarPicking {
    var pickedUri by remember { mutableStateOf<Uri?>(null) }
    /**
     * Kept apart from pickedUri so a cancelled or failed camera shot leaves the previous pick in
     * place.
     */
    var cameraUri by remember { mutableStateOf<Uri?>(null) }

    /**
     * A cancelled gallery pick returns null and keeps the current pick.
     */
    val galleryLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
    ) { uri -> if (uri != null) pickedUri = uri }
    /**
     * TakePicture only reports success; the image itself is in the file whose uri was stored
     * before launching.
     */
    val cameraLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture(),
    ) { ok -> if (ok) pickedUri = cameraUri }

    /**
     * Every camera shot writes the same cache file, so a new shot overwrites the previous one.
     */
    return AvatarPicking(
        pickedUri = pickedUri,
        onClear = { pickedUri = null },
        onGallery = { galleryLauncher.launch("image/*") },
        onCamera = {
            val dir = File(context.cacheDir, "camera").apply { mkdirs() }
            val out = FileProvider.getUriForFile(
                context,
                "com.velrevik.hub.files",
                File(dir, "selfie.jpg"),
            )
            cameraUri = out
            // launching fails if no camera app is available; that is ignored
            runCatching { cameraLauncher.launch(out) }
        },
    )
}
