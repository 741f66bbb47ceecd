/*
 * Snapshot of one APK download's spec, stage, byte progress, finished file and error.
 */
package com.lorvabex.app

import java.io.File

data class ApkDownloadState(
    val spec: ApkSpec? = null,
    val stage: DownloadStage = DownloadStage.Idle,
    val received: Long = 0,
    val total: Long? = null,
    val file: File? = null,
    val error: String? = null,
)
