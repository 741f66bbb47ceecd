/*
 * Keeps per-id download state for catalog APKs and runs every transfer or re-check on one
 * background thread. ApkDownloads submits transferApk or validateApk jobs and posts each result
 * back to the main looper, where a per-id generation number discards posts from jobs that were
 * cancelled or replaced. transferApk follows only redirects to release hosts, streams into a
 * staging file, then calls validateApk, which checks size, SHA-256 and, through checkArchive,
 * package name and version. releaseApprovals parses the catalog JSON, and transferError turns
 * failures into user messages.
 */
package com.lorvabex.app

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.AndroidViewModel
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URL
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.util.concurrent.Executors
import java.util.concurrent.Future
import org.json.JSONObject

class ApkDownloads(application: Application) : AndroidViewModel(application) {
    /**
     * One worker thread, so jobs for all ids run one after another and a second start waits in the
     * queue.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())
    private val states = mutableStateMapOf<String, ApkDownloadState>()
    private val jobs = mutableMapOf<String, Future<*>>()
    /**
     * Counter per id, bumped by start, cancel and prepareInstall; a posted update applies only
     * while the counter still equals the value its job captured.
     */
    private val generations = mutableMapOf<String, Long>()
    private val root = File(application.filesDir, "downloads")

    init {
        // Removes staging files left by a transfer that never reached its finally block, such as
        // one cut off when the process ended.
        File(root, "staging").listFiles { file -> file.name.endsWith(".part.apk") }
            ?.forEach(File::delete)
    }

    /**
     * Returns the stored state only if it was made for this same spec, so a catalog entry changed
     * in any field shows as a fresh Idle state.
     */
    fun state(id: String, spec: ApkSpec): ApkDownloadState = states[id]
        ?.takeIf { it.spec == spec } ?: ApkDownloadState()

    fun start(id: String, spec: ApkSpec) {
        val current = state(id, spec)
        if (current.stage == DownloadStage.Downloading || current.stage == DownloadStage.Validating) return
        // An earlier future for this id is cancelled with interruption; if it was still queued it
        // never runs.
        jobs[id]?.cancel(true)
        // Example: after two earlier starts generations[id] is 2, this job captures 3, and posts
        // still carrying 2 are ignored.
        val generation = (generations[id] ?: 0) + 1
        generations[id] = generation
        states[id] = ApkDownloadState(spec, DownloadStage.Downloading, total = spec.sizeBytes)
        jobs[id] = executor.submit {
            var lastPost = 0L
            val result = runCatching {
                // report is called after every 64 KiB chunk; the lambda posts at most once per 100
                // ms (100_000_000 ns), except the validating call, which always posts, and
                // lastPost is touched only on the worker thread.
                transferApk(
                    spec = spec,
                    root = root,
                    inspect = { file, expected -> checkArchive(getApplication(), file, expected) },
                    report = { received, total, validating ->
                        val now = System.nanoTime()
                        if (validating || now - lastPost > 100_000_000L) {
                            lastPost = now
                            main.post {
                                if (generations[id] == generation) states[id] = ApkDownloadState(
                                    spec = spec,
                                    stage = if (validating) DownloadStage.Validating else DownloadStage.Downloading,
                                    received = received,
                                    total = total,
                                )
                            }
                        }
                    },
                )
            }
            // The final result is posted after all progress posts and the looper runs them in
            // order, so a finished job ends as Ready or Failed.
            main.post {
                if (generations[id] != generation) return@post
                states[id] = result.fold(
                    onSuccess = { file ->
                        ApkDownloadState(spec, DownloadStage.Ready, file.length(), file.length(), file)
                    },
                    onFailure = { error ->
                        ApkDownloadState(spec, DownloadStage.Failed, error = transferError(error))
                    },
                )
            }
        }
    }

    fun cancel(id: String) {
        val current = states[id] ?: return
        if (current.stage != DownloadStage.Downloading && current.stage != DownloadStage.Validating) return
        // Bumping the generation first turns every later post from the interrupted job, including
        // its failure, into a no-op, so the state stays Cancelled.
        generations[id] = (generations[id] ?: 0) + 1
        jobs.remove(id)?.cancel(true)
        states[id] = current.copy(stage = DownloadStage.Cancelled, file = null, error = null)
    }

    fun prepareInstall(id: String, spec: ApkSpec, ready: (File) -> Unit) {
        val current = state(id, spec)
        if (current.stage != DownloadStage.Ready) return
        val file = current.file ?: return
        states[id] = current.copy(stage = DownloadStage.Validating)
        val generation = (generations[id] ?: 0) + 1
        generations[id] = generation
        jobs[id] = executor.submit {
            val result = runCatching { validateApk(file, spec) { apk, expected -> checkArchive(getApplication(), apk, expected) } }
            main.post {
                if (generations[id] != generation) return@post
                if (result.isSuccess) {
                    states[id] = ApkDownloadState(spec, DownloadStage.Ready, file.length(), file.length(), file)
                    ready(file)
                }
                // A file that fails the re-check is deleted so it cannot be offered again, and the
                // entry becomes Failed with the reason.
                result.exceptionOrNull()?.let { error ->
                    file.delete()
                    states[id] = ApkDownloadState(spec, DownloadStage.Failed, error = transferError(error))
                }
            }
        }
    }

    override fun onCleared() {
        // Interrupts a running job, which the read loop in transferApk notices at its next chunk,
        // and drops queued ones.
        executor.shutdownNow()
    }
}

/**
 * Keys of the top-level object are ids. Missing strings become empty, versionCode defaults to 0,
 * sizeBytes stays null when absent, a blank sha256 becomes null, and only a JSON boolean true
 * counts as approved, so the string "true" does not.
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

fun checkArchive(context: Context, file: File, spec: ApkSpec) {
    val info = context.packageManager.getPackageArchiveInfo(file.absolutePath, 0)
        ?: error("Android could not read this APK. The file was rejected.")
    val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong()
    require(info.packageName == spec.packageName && info.versionName == spec.versionName && code == spec.versionCode) {
        "APK package or version does not match the approved catalog file."
    }
}

/**
 * Messages from require, requireNotNull and error are shown as written; SocketTimeoutException is
 * matched before IOException because it is a subclass.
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
    // responseCode sends the request; contentLengthLong is -1 when the length is unknown, and the
    // body opens only when asked for.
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
        // Five requests at most: up to four redirects, then the fifth response must be the file.
        for (hop in 0..4) {
            val response = open(url)
            try {
                if (response.status in listOf(301, 302, 303, 307, 308)) {
                    // A relative Location, such as a bare path, is resolved against the current
                    // URL before the host check.
                    val next = publicHttps(URI(url).resolve(requireNotNull(response.location) { "The download redirect has no location." }).toString())
                    url = requireNotNull(next?.takeIf { URI(it).host.lowercase() in releaseHosts }) { "The download was redirected away from GitHub Releases." }
                    continue
                }
                if (response.status != 200) throw IOException("HTTP ${response.status}")
                require(response.type?.startsWith("text/") != true) { "The download link returned a web page instead of an APK." }
                // A known Content-Length must equal the catalog size; -1 skips this check and
                // leaves it to the read loop.
                require(response.length < 0 || response.length == spec.sizeBytes) { "APK size does not match the approved catalog file." }
                var received = 0L
                part.outputStream().use { output ->
                    response.body().use { input ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            // Checked before every read so cancel(true) or shutdownNow stops the
                            // loop at the next chunk.
                            if (Thread.currentThread().isInterrupted) throw InterruptedIOException("Download cancelled.")
                            val read = input.read(buffer)
                            if (read < 0) break
                            received += read
                            // The running count is checked before the chunk is written, so a body
                            // longer than the catalog size stops without writing extra bytes.
                            require(spec.sizeBytes == null || received <= spec.sizeBytes) { "APK size does not match the approved catalog file." }
                            output.write(buffer, 0, read)
                            report(received, spec.sizeBytes, false)
                        }
                    }
                }
                report(received, spec.sizeBytes, true)
                validateApk(part, spec, inspect)
                val target = File(root, "${spec.key}.apk")
                // Staging sits inside root, so the move can be atomic; REPLACE_EXISTING overwrites
                // an earlier file for the same key.
                Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
                return target
            } finally {
                response.close()
            }
        }
        throw IOException("Too many download redirects.")
    } finally {
        // After a successful move the part file no longer exists, so this removes only what a
        // failure or interruption left.
        part.delete()
    }
}

/** Checks a downloaded file again before it is handed to the installer. */
fun validateApk(file: File, spec: ApkSpec, inspect: (File, ApkSpec) -> Unit) {
    require(file.isFile && (spec.sizeBytes == null || file.length() == spec.sizeBytes)) { "APK size does not match the approved catalog file." }
    // hex() gives lower-case digits and the catalog value is lower-cased to match, so an
    // upper-case catalog hash still passes.
    require(spec.sha256 == null || file.inputStream().use { input ->
        val digest = MessageDigest.getInstance("SHA-256")
        val buffer = ByteArray(64 * 1024)
        while (true) { val read = input.read(buffer); if (read < 0) break; digest.update(buffer, 0, read) }
        digest.digest().hex()
    } == spec.sha256.lowercase()) { "APK checksum does not match the approved catalog file." }
    // The package check runs last, only on a file whose size and hash already match.
    inspect(file, spec)
}
