package com.lorvabex.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

/**
 * The Catalog Manager's handling of picked APK files and of the icon files their inspection leaves
 * in app-private storage.
 */
object RawApk {
    /**
     * Inspects a picked APK and returns it as a draft whose app details come from the file. Read
     * access is kept across restarts, so saving can re-check the file later. An APK whose SHA-256
     * known reports as already in a draft is refused.
     */
    fun verifyImportedApk(context: Context, uri: Uri, known: (String) -> Boolean): CatalogDraft {
        context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val apk = inspectDraftApk(context, uri)
        require(!known(apk.sha256)) { "This APK is already in a private draft." }
        val app = CatalogApp(
            automaticAppId(apk.packageName), apk.label, apk.version, "", "Tools", "", "", false,
            packageName = apk.packageName, versionCode = apk.versionCode, sizeBytes = apk.bytes, sha256 = apk.sha256,
        )
        return CatalogDraft(app, apk, apk.iconFile)
    }

    /**
     * Removes icon files in admin-icons that no draft names any more, left by replaced imports and
     * deleted drafts. The folder is found from the drafts' own icon paths, and only a folder named
     * admin-icons is tidied.
     */
    fun deleteOrphanFiles(drafts: List<CatalogDraft>) {
        val kept = drafts.flatMap { listOfNotNull(it.iconFile, it.apk?.iconFile) }.filter { it.isNotBlank() }
            .map { File(it).canonicalFile }.toSet()
        kept.mapNotNull { it.parentFile }.filter { it.name == "admin-icons" }.distinct().forEach { folder ->
            folder.listFiles()?.filter { it.isFile && it !in kept }?.forEach { it.delete() }
        }
    }
}
