package androidx.compose.ui.graphics

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import org.jetbrains.skia.Image

/** Stand-in for Compose's Android-only Bitmap.asImageBitmap(): the bitmap re-encoded as PNG and read by Skia. */
fun Bitmap.asImageBitmap(): ImageBitmap {
    // The copy does not follow later changes to the Bitmap; the real one wraps the bitmap itself.
    val png = ByteArrayOutputStream().also { compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    return Image.makeFromEncoded(png).toComposeImageBitmap()
}
