/*
 * Asks the server to validate a draft at its revision. On success it selects that draft for
 * publication review; otherwise it returns the errors one per line.
 */
package com.lorvabex.app

import androidx.compose.runtime.MutableState

internal suspend fun validateOnlineDraft(
    gateway: CatalogAdminGateway,
    onlineDraft: OnlineDraft,
    selected: MutableState<OnlineDraft?>,
    permissionConfirmed: MutableState<Boolean>,
): String {
    val errors = gateway.validate(onlineDraft.app.id, onlineDraft.revision)
    return if (errors.isEmpty()) {
        selected.value = onlineDraft
        // Each newly selected draft starts unconfirmed.
        permissionConfirmed.value = false
        "App is ready for your publication review."
    } else {
        errors.joinToString("\n")
    }
}
