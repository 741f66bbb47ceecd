/*
 * Pairs an optional ApkSpec with a reason string whose default says no HTTPS release APK is
 * configured.
 */
package com.lorvabex.app

data class DownloadPlan(
    val spec: ApkSpec? = null,
    val reason: String = "Download unavailable. A public HTTPS GitHub Release APK asset has not been configured."
)
