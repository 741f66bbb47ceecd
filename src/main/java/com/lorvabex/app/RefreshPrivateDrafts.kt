/*
 * Reloads server drafts into shared state; loaded turns true only after drafts() returns without
 * throwing.
 */
package com.lorvabex.app

import androidx.compose.runtime.MutableState

internal suspend fun refreshPrivateDrafts(
    gateway: CatalogAdminGateway,
    remote: MutableState<List<OnlineDraft>>,
    loaded: MutableState<Boolean>,
): String {
    remote.value = gateway.drafts()
    loaded.value = true
    return "Private online drafts refreshed."
}
