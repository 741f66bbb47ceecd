package com.lorvabex.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import java.io.File
import java.security.DigestInputStream
import java.security.MessageDigest

/**
 * Reads a picked APK: file name, byte count and SHA-256 from its bytes; package, version, label
 * and icon through PackageManager. PackageManager reads archives only from a path, so the APK is
 * copied to a private cache file that is removed afterwards. copyIcon false skips saving the icon,
 * for re-checks that only compare the APK with what was inspected before.
 */
internal fun inspectDraftApk(context: Context, uri: Uri, copyIcon: Boolean = true): InspectedApk {
    val resolver = context.contentResolver
    val filename = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment.orEmpty()
    val copy = File.createTempFile("draft", ".apk", context.cacheDir)
    try {
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = checkNotNull(resolver.openInputStream(uri)) { "Cannot open the APK." }.use { input ->
            copy.outputStream().use { DigestInputStream(input, digest).copyTo(it) }
        }
        val sha256 = digest.digest().hex()
        val packageManager = context.packageManager
        val info = checkNotNull(packageManager.getPackageArchiveInfo(copy.path, 0)) { "Not a readable APK." }
        val application = checkNotNull(info.applicationInfo) { "Not a readable APK." }
        // Label and icon resolve against the archive only once it is named as the app's source.
        application.sourceDir = copy.path
        application.publicSourceDir = copy.path
        val iconFile = if (!copyIcon) "" else {
            // Drawn at 192x192, the size icons are uploaded at, into admin-icons where the draft
            // preview reads them.
            val bitmap = Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888)
            try {
                application.loadIcon(packageManager).apply { setBounds(0, 0, 192, 192) }.draw(Canvas(bitmap))
                val file = File(File(context.filesDir, "admin-icons").apply { mkdirs() }, "$sha256.png")
                file.outputStream().use { check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) }
                file.absolutePath
            } finally {
                bitmap.recycle()
            }
        }
        return InspectedApk(
            uri.toString(),
            filename,
            info.packageName,
            info.versionName.orEmpty(),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong(),
            bytes,
            sha256,
            application.loadLabel(packageManager).toString(),
            iconFile,
        )
    } finally {
        copy.delete()
    }
}
