/*
 * Resolves the authorized session, publishes it, and only then loads saved drafts off the main
 * thread into state; the checking flag is cleared once either path finishes.
 */
package com.lorvabex.app

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadDraftsEffect(
    gateway: NotificationAdminGateway,
    sessionState: MutableState<AdminSession?>,
    store: CatalogDraftStore,
    entriesState: MutableState<List<CatalogDraft>>,
    storageFailureState: MutableState<Boolean>,
    statusState: MutableState<String>,
    checkingState: MutableState<Boolean>
) {
    val session = authorizedNotificationSession(gateway)
    sessionState.value = session
    if (session == null) {
        checkingState.value = false
        return
    }
    // A null load result is shown as an empty list.
    runCatching { withContext(Dispatchers.IO) { loadCatalogDrafts(store) } }
        .onSuccess { entriesState.value = it ?: emptyList() }
        .onFailure {
            // Cancellation is not a read failure: it is passed on, so nothing is disabled.
            if (it is CancellationException) throw it
            // Records the failed read in shared state instead of treating it as no drafts.
            storageFailureState.value = true
            statusState.value = "Saved drafts could not be read. They have been preserved; editing is disabled to prevent overwriting them."
        }
    checkingState.value = false
}
