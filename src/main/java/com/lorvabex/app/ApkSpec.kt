/*
 * Catalog entry for one APK, plus a key used in its file names.
 */
package com.lorvabex.app

import java.security.MessageDigest

data class ApkSpec(
    val url: String,
    val packageName: String,
    val versionName: String,
    val versionCode: Long,
    val sizeBytes: Long?,
    val sha256: String?,
) {
    /**
     * 32 hex digits of SHA-256 over toString(), which includes every field, so any field change
     * yields a new key.
     */
    val key: String
        get() = MessageDigest.getInstance("SHA-256")
            .digest(toString().toByteArray())
            .hex()
            .take(32)
}

/** Lower-case hexadecimal, two digits a byte. */
internal fun ByteArray.hex(): String = joinToString("") { "%02x".format(it) }
