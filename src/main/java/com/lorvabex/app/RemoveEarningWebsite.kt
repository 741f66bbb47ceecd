/*
 * Deletes one earning website through the admin API, then reloads the list. busy is held true
 * throughout, and on success the rows are replaced and the pending removal is cleared.
 */
package com.lorvabex.app

import androidx.compose.runtime.MutableState

internal suspend fun removeEarningWebsite(
    busy: MutableState<Boolean>,
    website: EarningWebsite,
    session: AdminSession,
    rows: MutableState<List<EarningWebsite>>,
    remove: MutableState<EarningWebsite?>,
    status: MutableState<String>
) {
    busy.value = true
    runCatching {
        earningWebsiteRequest(
            "/v1/admin/links/${website.id}",
            "DELETE",
            session
        )
        // The reload shares the runCatching with the delete, so a failed reload shows the failure
        // message even after a completed delete.
        earningWebsites()
    }.onSuccess {
        rows.value = it
        remove.value = null
        status.value = "Website removed."
    }.onFailure {
        status.value = "Could not remove website. Please try again."
    }
    busy.value = false
}
