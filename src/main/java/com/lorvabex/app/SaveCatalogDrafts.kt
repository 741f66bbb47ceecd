/*
 * Saves the draft list after checking the administrator session. An edited draft must first pass
 * validation against the other drafts. Its APK is then re-inspected, so the metadata gathered
 * earlier still matches the file, before the whole list goes to the store.
 */
package com.lorvabex.app

import android.content.Context
import android.net.Uri

internal suspend fun saveCatalogDrafts(
    gateway: NotificationAdminGateway,
    edited: CatalogDraft?,
    next: List<CatalogDraft>,
    context: Context,
    store: CatalogDraftStore
) {
    authorizedNotificationSession(gateway)
        ?: throw IllegalArgumentException("Administrator authorization required.")
    if (edited != null) {
        // The edited draft is left out of others by id so it is not checked against itself.
        val others = next.filter { it.app.id != edited.app.id }
        require(draftErrors(edited, others).isEmpty()) { "Fix the draft validation errors." }
        val selected = edited.apk ?: error("Select an APK.")
        // Re-read the selected APK and make sure it still matches what was inspected.
        val current = inspectDraftApk(context, Uri.parse(selected.uri), false)
        require(current.sha256 == selected.sha256 && current.bytes == selected.bytes && current.packageName == selected.packageName && current.version == selected.version && current.versionCode == selected.versionCode) { "Selected APK changed or is no longer readable. Select it again before saving." }
    }
    store.save(gateway, next)
}
