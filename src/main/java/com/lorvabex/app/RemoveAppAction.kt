package com.lorvabex.app

import androidx.compose.runtime.MutableState

private suspend fun removeApp(
    busy: MutableState<Boolean>,
    message: MutableState<String>,
    gateway: CatalogAdminGateway,
    app: CatalogApp,
    refreshApps: () -> Unit,
    appToRemove: MutableState<CatalogApp?>
) {
    busy.value = true
    message.value = ""
    runCatching {
        // A null session throws here, so runCatching reports failure before any draft is read or
        // saved.
        requireNotNull(authorizedNotificationSession(gateway)) { "Sign in again." }
        val existingDraft = gateway.drafts().firstOrNull { draft -> draft.app.id == app.id }
        // Without an existing draft, save a cleared copy first to obtain a revision to withdraw.
        val revision = existingDraft?.revision ?: gateway.save(app.copy(publishedCatalogRecord = false, download = ""), 0L)
        gateway.withdraw(app.id, revision)
    }.onSuccess {
        appToRemove.value = null
        message.value = "App removed. Refreshing the catalog."
        refreshApps()
    }.onFailure {
        message.value = "Removal not confirmed. Check your login and connection, then refresh."
    }
    // Reset after either outcome so the busy state never stays set.
    busy.value = false
}
