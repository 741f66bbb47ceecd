@file:JvmName("ApkDownloadsKt")

package com.lorvabex.app

import android.content.Context
import android.os.Build
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import org.json.JSONObject

/**
 * Throws JSONException unless the text is an object of objects. Missing string fields become empty
 * strings. Only a JSON boolean true approves redistribution. Absent sizeBytes and blank sha256
 * become null.
 */
fun releaseApprovals(text: String): Map<String, ReleaseApproval> {
    val value = JSONObject(text)
    return value.keys().asSequence().associateWith { id ->
        val entry = value.getJSONObject(id)
        ReleaseApproval(
            releaseAssetUrl = entry.optString("releaseAssetUrl"),
            redistributionApproved = entry.opt("redistributionApproved") == true,
            redistributionEvidence = entry.optString("redistributionEvidence"),
            packageName = entry.optString("packageName"),
            versionName = entry.optString("versionName"),
            versionCode = entry.optLong("versionCode"),
            sizeBytes = if (entry.has("sizeBytes")) entry.getLong("sizeBytes") else null,
            sha256 = entry.optString("sha256").ifBlank { null },
        )
    }
}

/**
 * Throws IllegalStateException for an unreadable file and IllegalArgumentException on mismatch.
 * transferError shows both messages to the user.
 */
fun checkArchive(context: Context, file: File, spec: ApkSpec) {
    val info = context.packageManager.getPackageArchiveInfo(file.absolutePath, 0)
        ?: error("Android could not read this APK. The file was rejected.")
    val code = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong()
    require(info.packageName == spec.packageName && info.versionName == spec.versionName && code == spec.versionCode) {
        "APK package or version does not match the approved catalog file."
    }
}

/**
 * SocketTimeoutException is an IOException, so its branch must stay before the IOException one.
 */
fun transferError(error: Throwable) = when (error) {
    is IllegalArgumentException, is IllegalStateException -> error.message ?: "APK validation failed. Please retry."
    is SocketTimeoutException -> "The download timed out. Please retry."
    is IOException -> "Unable to finish the download. Check your connection and retry."
    else -> "The download could not be completed. Please retry."
}
