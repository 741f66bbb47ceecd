package androidx.compose.ui.res

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.platform.LocalContext
import org.jetbrains.skia.Image

/**
 * Stand-in for Compose's Android-only painterResource(Int): reads the drawable's image file through
 * the Context's Resources (so a missing id throws Resources.NotFoundException as on Android) and
 * decodes it with Skia.
 */
@Composable
fun painterResource(id: Int): Painter {
    val resources = LocalContext.current.resources
    return remember(id) {
        // Only image files decode; a vector drawable, which the real painterResource draws, fails
        // to decode here.
        val bytes = resources.openRawResource(id).use { it.readBytes() }
        BitmapPainter(Image.makeFromEncoded(bytes).toComposeImageBitmap())
    }
}
