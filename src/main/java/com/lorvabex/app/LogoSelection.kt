/*
 * Copies a picked image with copyLogoIcon on the IO dispatcher and reports through shared Compose
 * state. busy is true during the copy, logo takes the returned path on success, and status gets a
 * success or error message.
 */
package com.lorvabex.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class LogoSelection(
    private val busy: MutableState<Boolean>,
    private val context: Context,
    private val uri: Uri,
    private val logo: MutableState<String>,
    private val status: MutableState<String>,
) {
    suspend fun selectLogo() {
        busy.value = true
        runCatching {
            withContext(Dispatchers.IO) { copyLogoIcon(context, uri) }
        }.onSuccess { logoPath: String ->
            logo.value = logoPath
            status.value = "Logo selected."
        }.onFailure {
            status.value = "ERROR: Cannot read this photo. Choose a PNG, JPEG or WebP under 1 MB."
        }
        // Reached after either outcome because runCatching absorbs the failure.
        busy.value = false
    }
}
