package com.lorvabex.app

import androidx.compose.runtime.MutableState

internal suspend fun expireSession(
    sessionState: MutableState<AdminSession?>,
    formState: MutableState<CatalogDraft?>,
    previewState: MutableState<Boolean>
) {
    val session = sessionState.value ?: return
    // An expiry already past clamps to 0 and clears at once; one 5000 ms ahead waits 5000 ms.
    val delay = (session.expiresAtMillis - System.currentTimeMillis()).coerceAtLeast(0L)
    kotlinx.coroutines.delay(delay)
    sessionState.value = null
    formState.value = null
    previewState.value = false
}
