package com.lorvabex.app

import androidx.compose.runtime.MutableState

suspend fun removeFromPublicCatalog(
    gateway: CatalogAdminGateway,
    app: CatalogApp,
    confirmRemove: MutableState<CatalogApp?>,
    remote: MutableState<List<OnlineDraft>>
): String {
    // Withdrawing needs a server revision; an app with no online draft gets one saved first.
    val revision = gateway.drafts().find { it.app.id == app.id }?.revision
        ?: gateway.save(app.copy(redistributionEvidence = "", authorized = false), 0L)
    // Withdraw runs before the dialog is cleared, so a throwing call leaves the confirmation open.
    gateway.withdraw(app.id, revision)
    confirmRemove.value = null
    // The list is refetched rather than edited locally, so it matches the server.
    remote.value = gateway.drafts()
    return "Removed from the public catalog. The app and website update on their next refresh."
}
