/*
 * Publishes one server draft at its current revision with a fixed evidence statement, then clears
 * the selection and reloads the draft list from the server.
 */
package com.lorvabex.app

import androidx.compose.runtime.MutableState

internal suspend fun publishOnlineDraft(
    gateway: CatalogAdminGateway,
    onlineDraft: OnlineDraft,
    selected: MutableState<OnlineDraft?>,
    remote: MutableState<List<OnlineDraft>>,
): String {
    gateway.publish(
        id = onlineDraft.app.id,
        revision = onlineDraft.revision,
        evidence =
            "Administrator confirmed they own this APK or have permission to distribute it.",
    )
    // If publish throws, the selection and list stay unchanged; if only the reload fails, the
    // selection is already cleared.
    selected.value = null
    remote.value = gateway.drafts()
    return "Published. Users will see this app after their next catalog refresh " +
        "(server cache up to 60 seconds)."
}
