package com.lorvabex.app

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest

/**
 * Copies a picked PNG, JPEG or WebP image of at most 1,000,000 bytes into app-private
 * admin-icons, the only folder the draft preview decodes icons from, and returns the copy's path.
 * The copy is named by its SHA-256, so picking the same image twice keeps one file.
 */
internal fun copyDraftIcon(context: Context, uri: Uri): String {
    val bytes = checkNotNull(context.contentResolver.openInputStream(uri)) { "Cannot open the image." }.use { input ->
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            output.write(buffer, 0, read)
            // Stops reading as soon as the limit is passed, so a large file is never held whole.
            require(output.size() <= 1_000_000) { "Image is larger than 1 MB." }
        }
        output.toByteArray()
    }
    // Only bytes that decode as an image are kept.
    val decoded = requireNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.size)) { "Not a readable image." }
    decoded.recycle()
    val folder = File(context.filesDir, "admin-icons").apply { mkdirs() }
    val file = File(folder, MessageDigest.getInstance("SHA-256").digest(bytes).hex())
    file.writeBytes(bytes)
    return file.absolutePath
}
