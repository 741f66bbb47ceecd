@file:JvmName("ApkDownloadsKt")

package com.lorvabex.app

import android.content.Context
import android.os.Build
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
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
            url = entry.optString("releaseAssetUrl"),
            approved = entry.opt("redistributionApproved") == true,
            evidence = entry.optString("redistributionEvidence"),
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
    val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong()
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

/** Hosts a release asset may be served from after GitHub's redirect. */
private val releaseHosts = setOf("github.com", "objects.githubusercontent.com", "release-assets.githubusercontent.com")

/** One GET without following redirects; the caller closes it. */
fun openTransfer(url: String): TransferResponse {
    val connection = URL(url).openConnection() as HttpURLConnection
    connection.instanceFollowRedirects = false
    connection.connectTimeout = 15_000
    connection.readTimeout = 30_000
    connection.setRequestProperty("Accept", "application/vnd.android.package-archive, application/octet-stream")
    return TransferResponse(connection.responseCode, connection.contentType, connection.contentLengthLong, connection.getHeaderField("Location"), { connection.inputStream }, connection::disconnect)
}

/**
 * Downloads the approved asset into staging, following only redirects to GitHub's release hosts,
 * checks size, SHA-256 and the archive, then moves it out of staging. A failed or interrupted
 * transfer leaves no file behind.
 */
fun transferApk(
    spec: ApkSpec,
    root: File,
    inspect: (File, ApkSpec) -> Unit,
    report: (received: Long, total: Long?, validating: Boolean) -> Unit,
    open: (String) -> TransferResponse = ::openTransfer,
): File {
    val part = File(File(root, "staging").apply { mkdirs() }, "${spec.key}.part.apk")
    var url = requireNotNull(releaseAssetUrl(spec.url)) { "Use a direct HTTPS GitHub Release APK asset URL." }
    try {
        for (hop in 0..4) {
            val response = open(url)
            try {
                if (response.status in listOf(301, 302, 303, 307, 308)) {
                    val next = publicHttps(URI(url).resolve(requireNotNull(response.location) { "The download redirect has no location." }).toString())
                    url = requireNotNull(next?.takeIf { URI(it).host.lowercase() in releaseHosts }) { "The download was redirected away from GitHub Releases." }
                    continue
                }
                if (response.status != 200) throw IOException("HTTP ${response.status}")
                require(response.type?.startsWith("text/") != true) { "The download link returned a web page instead of an APK." }
                require(response.length < 0 || response.length == spec.sizeBytes) { "APK size does not match the approved catalog file." }
                var received = 0L
                part.outputStream().use { output ->
                    response.body().use { input ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            if (Thread.currentThread().isInterrupted) throw InterruptedIOException("Download cancelled.")
                            val read = input.read(buffer)
                            if (read < 0) break
                            received += read
                            require(spec.sizeBytes == null || received <= spec.sizeBytes) { "APK size does not match the approved catalog file." }
                            output.write(buffer, 0, read)
                            report(received, spec.sizeBytes, false)
                        }
                    }
                }
                report(received, spec.sizeBytes, true)
                validateApk(part, spec, inspect)
                val target = File(root, "${spec.key}.apk")
                Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
                return target
            } finally {
                response.close()
            }
        }
        throw IOException("Too many download redirects.")
    } finally {
        part.delete()
    }
}

/** Checks a downloaded file again before it is handed to the installer. */
fun validateApk(file: File, spec: ApkSpec, inspect: (File, ApkSpec) -> Unit) {
    require(file.isFile && (spec.sizeBytes == null || file.length() == spec.sizeBytes)) { "APK size does not match the approved catalog file." }
    require(spec.sha256 == null || file.inputStream().use { input ->
        val digest = MessageDigest.getInstance("SHA-256")
        val buffer = ByteArray(64 * 1024)
        while (true) { val read = input.read(buffer); if (read < 0) break; digest.update(buffer, 0, read) }
        digest.digest().hex()
    } == spec.sha256.lowercase()) { "APK checksum does not match the approved catalog file." }
    inspect(file, spec)
}
