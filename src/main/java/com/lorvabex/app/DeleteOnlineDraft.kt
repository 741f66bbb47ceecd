/*
 * Deletes a server draft at its stored revision, then clears the pending confirmation and reloads
 * the draft list.
 */
package com.lorvabex.app

import androidx.compose.runtime.MutableState

suspend fun deleteOnlineDraft(
    gateway: CatalogAdminGateway,
    draft: OnlineDraft,
    confirmDelete: MutableState<OnlineDraft?>,
    remote: MutableState<List<OnlineDraft>>
): String {
    gateway.delete(draft.app.id, draft.revision)
    confirmDelete.value = null
    // Refetched from the gateway rather than pruned locally.
    remote.value = gateway.drafts()
    return "Server confirmed draft deletion. Local drafts were preserved."
}
