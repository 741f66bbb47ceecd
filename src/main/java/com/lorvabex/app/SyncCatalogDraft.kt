/*
 * Sends a locally saved catalog draft to the server as a private, unpublished draft. It reloads
 * the server list, checks the local draft, and re-inspects its APK off the main thread. It then
 * uploads the APK and an optional icon, and saves the metadata against the server's current
 * revision.
 */
package com.lorvabex.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun syncCatalogDraft(
    gateway: CatalogAdminGateway,
    draft: CatalogDraft,
    remote: MutableState<List<OnlineDraft>>,
    loaded: MutableState<Boolean>,
    context: Context,
): String {
    // Reloaded first so the revision lookup below reads current server state.
    remote.value = gateway.drafts()
    loaded.value = true
    val localApk =
        checkNotNull(draft.apk) { "Select and save this APK locally before syncing." }
    require(draftErrors(draft, emptyList()).isEmpty()) { "Fix the local draft first." }
    val asset =
        withContext(Dispatchers.IO) {
            inspectDraftApk(context = context, uri = Uri.parse(localApk.uri), false)
        }
    // The APK on disk must still match what was saved in the local draft.
    require(
        asset.sha256 == draft.app.sha256 &&
            asset.bytes == draft.app.sizeBytes &&
            asset.packageName == draft.app.packageName &&
            asset.version == draft.app.version &&
            asset.versionCode == draft.app.versionCode,
    ) { "APK changed. Inspect it again." }
    gateway.uploadDraftApk(asset)
    val iconUrl =
        if (draft.iconFile.isBlank()) {
            draft.app.iconUrl
        } else {
            gateway.uploadIcon(draft.iconFile)
        }
    val app = draft.app.copy(iconUrl = iconUrl)
    // A draft id the server does not yet hold is saved with revision 0.
    val revision = remote.value.firstOrNull { it.app.id == draft.app.id }?.revision ?: 0L
    gateway.save(app = app, revision = revision)
    remote.value = gateway.drafts()
    return "Server saved a private draft. It is not published."
}
