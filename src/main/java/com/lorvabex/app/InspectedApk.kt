/*
 * Immutable record of one inspected package file, where label and iconFile default to empty
 * strings.
 */
package com.lorvabex.app

data class InspectedApk(
    val uri: String,
    val filename: String,
    val packageName: String,
    val version: String,
    val versionCode: Long,
    val bytes: Long,
    val sha256: String,
    val label: String = "",
    val iconFile: String = "",
)
