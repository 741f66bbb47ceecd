package com.lorvabex.app

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.AndroidViewModel
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * State maps are only changed on the main thread. Worker results come back through main.post, and
 * the single-thread executor runs one job at a time.
 */
class ApkDownloads(application: Application) : AndroidViewModel(application) {
    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())
    private val states = mutableStateMapOf<String, ApkDownloadState>()
    private val jobs = mutableMapOf<String, Future<*>>()
    /**
     * Bumped by start, cancel and prepareInstall. Each job captures its value, so posts from a
     * superseded job are ignored.
     */
    private val generations = mutableMapOf<String, Long>()
    private val root = File(application.filesDir, "downloads")

    init {
        // Removes partial files left in staging by an earlier process. Only names ending in
        // .part.apk are touched.
        File(root, "staging").listFiles { file -> file.name.endsWith(".part.apk") }
            ?.forEach(File::delete)
    }

    /**
     * An entry recorded for a different spec reads as a fresh idle state, so a changed catalog
     * entry never shows stale progress.
     */
    fun state(id: String, spec: ApkSpec): ApkDownloadState = states[id]
        ?.takeIf { it.spec == spec } ?: ApkDownloadState()

    fun start(id: String, spec: ApkSpec) {
        val current = state(id, spec)
        // Repeated starts while busy do nothing, so no duplicate transfer is queued.
        if (current.stage == DownloadStage.Downloading || current.stage == DownloadStage.Validating) return
        jobs[id]?.cancel(true)
        val generation = (generations[id] ?: 0) + 1
        generations[id] = generation
        states[id] = ApkDownloadState(spec, DownloadStage.Downloading, total = spec.sizeBytes)
        jobs[id] = executor.submit {
            var lastPost = 0L
            val result = runCatching {
                transferApk(
                    spec = spec,
                    root = root,
                    inspect = { file, expected -> checkArchive(getApplication(), file, expected) },
                    report = { received, total, validating ->
                        val now = System.nanoTime()
                        if (validating || now - lastPost > 100_000_000L) {
                            // At most one progress post every 100 ms (100_000_000 ns). Validating
                            // updates always post. lastPost is only used on the executor thread.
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
            main.post {
                // A result from a cancelled or restarted job is dropped.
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
        // The generation is bumped before interrupting, so posts the job already queued are
        // ignored.
        generations[id] = (generations[id] ?: 0) + 1
        jobs.remove(id)?.cancel(true)
        // Keeps received and total so the UI shows where the transfer stopped.
        states[id] = current.copy(stage = DownloadStage.Cancelled, file = null, error = null)
    }

    fun prepareInstall(id: String, spec: ApkSpec, ready: (File) -> Unit) {
        val current = state(id, spec)
        if (current.stage != DownloadStage.Ready) return
        val file = current.file ?: return
        // Reuses Validating so start and cancel treat the re-check as busy.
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
                result.exceptionOrNull()?.let { error ->
                    file.delete()
                    states[id] = ApkDownloadState(spec, DownloadStage.Failed, error = transferError(error))
                }
            }
        }
    }

    override fun onCleared() {
        executor.shutdownNow()
    }
}
