/*
 * Waits until the session expires, then clears the session, draft and preview together.
 */
package com.lorvabex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun expireSession(
    sessionState: MutableState<AdminSession?>,
    formState: MutableState<CatalogDraft?>,
    previewState: MutableState<Boolean>
) {
    val session = sessionState.value ?: return
    // Negative remaining time clamps to zero, so an expired session clears immediately.
    delay((session.expiresAtMillis - System.currentTimeMillis()).coerceAtLeast(0L))
    sessionState.value = null
    formState.value = null
    previewState.value = false
}
