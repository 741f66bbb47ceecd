package androidx.core.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.XmlResourceParser
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File

/**
 * Stand-in for androidx.core.content.FileProvider: serves files under the roots that the provider's
 * meta-data "android.support.FILE_PROVIDER_PATHS" names (files-path / cache-path) as content URIs
 * of its authority. A file outside them, or an authority no provider declares, is refused.
 */
open class FileProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val file = fileFor(context!!, uri)
        return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(file.name, file.length())) }
    }

    override fun getType(uri: Uri) = if (uri.path.orEmpty().endsWith(".apk")) "application/vnd.android.package-archive" else "application/octet-stream"
    /**
     * The mode is ignored and the file always opens read-only, where the real provider opens it in
     * the requested mode.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileFor(context!!, uri), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException("No external inserts")
    /**
     * Nothing is deleted; the real FileProvider deletes the file and returns 1 or 0.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        /** Root name to directory, read from the provider's path XML. */
        private fun roots(context: Context, authority: String): Map<String, File> {
            val info = context.packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                ?: throw IllegalArgumentException("No FileProvider declared for $authority")
            val parser: XmlResourceParser = info.loadXmlMetaData(context.packageManager, "android.support.FILE_PROVIDER_PATHS")
                ?: throw IllegalArgumentException("Missing android.support.FILE_PROVIDER_PATHS meta-data")
            val roots = mutableMapOf<String, File>()
            while (parser.next() != XmlResourceParser.END_DOCUMENT) {
                if (parser.eventType != XmlResourceParser.START_TAG) continue
                // Only files-path and cache-path; the real provider also knows external and root
                // paths.
                val base = when (parser.name) { "files-path" -> context.filesDir; "cache-path" -> context.cacheDir; else -> continue }
                roots[parser.getAttributeValue(null, "name")] = File(base, parser.getAttributeValue(null, "path").orEmpty()).canonicalFile
            }
            return roots
        }

        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            val path = file.canonicalFile
            // The first matching root wins, where the real one takes the longest match.
            val (name, root) = roots(context, authority).entries.firstOrNull { path.startsWith(it.value) }
                ?: throw IllegalArgumentException("Failed to find configured root that contains $path")
            return Uri.Builder().scheme("content").authority(authority)
                .appendPath(name).appendEncodedPath(path.relativeTo(root).invariantSeparatorsPath).build()
        }

        private fun fileFor(context: Context, uri: Uri): File {
            val root = roots(context, uri.authority!!)[uri.pathSegments.first()] ?: throw IllegalArgumentException("Unknown root in $uri")
            return File(root, uri.pathSegments.drop(1).joinToString("/")).canonicalFile.also { require(it.startsWith(root)) }
        }
    }
}
