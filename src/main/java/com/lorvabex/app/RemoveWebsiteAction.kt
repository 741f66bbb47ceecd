/*
 * Deletes one earning website through the admin links endpoint, then clears the pending removal
 * and drops it from the local list; busy brackets the call.
 */
package com.lorvabex.app

import androidx.compose.runtime.MutableState

private suspend fun removeWebsite(
    busy: MutableState<Boolean>,
    message: MutableState<String>,
    gateway: CatalogAdminGateway,
    item: EarningWebsite,
    websiteToRemove: MutableState<EarningWebsite?>,
    websites: MutableState<List<EarningWebsite>>
) {
    busy.value = true
    message.value = ""
    runCatching {
        // A null session throws here, so no DELETE is sent and the failure message is shown.
        val session = checkNotNull(authorizedNotificationSession(gateway)) { "Sign in again." }
        earningWebsiteRequest("/v1/admin/links/${item.id}", "DELETE", session)
    }.onSuccess {
        websiteToRemove.value = null
        // Filtering by id keeps the other entries in their existing order.
        websites.value = websites.value.filter { website -> website.id != item.id }
        message.value = "Website removed."
    }.onFailure {
        message.value = "Removal not confirmed. Check your login and connection, then refresh."
    }
    busy.value = false
}
