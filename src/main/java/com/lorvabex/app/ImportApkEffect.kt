/*
 * Reads an APK on the IO dispatcher, then, if the session may still manage notifications, merges
 * its details into the open draft and reports the outcome as status text.
 */
package com.lorvabex.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Imports an APK and fills the draft's APK and icon fields from it. */
internal suspend fun importApkEffect(
    busyState: MutableState<Boolean>,
    gateway: NotificationAdminGateway,
    context: Context,
    uri: Uri,
    sessionState: MutableState<AdminSession?>,
    formState: MutableState<CatalogDraft?>,
    apps: List<CatalogApp>,
    previewState: MutableState<Boolean>,
    statusState: MutableState<String>
) {
    busyState.value = true
    val result = runCatching {
        withContext(Dispatchers.IO) { inspectApkForImport(gateway, context, uri) }
    }
    // Checked after the read because the session may have ended meanwhile; in that case the result
    // is dropped without a status message.
    if (canManageNotifications(sessionState.value)) {
        result.onSuccess { inspected ->
            formState.value?.let { draft ->
                val trustedApp = draft.app.id.ifBlank {
                    // An existing draft id wins; otherwise the id of a listed app with the same
                    // package is reused, else one is derived from the package name.
                    apps.firstOrNull { it.packageName == inspected.packageName }?.id
                        ?: automaticAppId(inspected.packageName)
                }
                // The new APK replaces version, package, size and hash, resets authorization and
                // clears the download, while a non-blank name is kept.
                formState.value = draft.copy(
                    apk = inspected,
                    app = draft.app.copy(
                        id = trustedApp,
                        name = draft.app.name.ifBlank { inspected.label },
                        version = inspected.version,
                        authorized = false,
                        packageName = inspected.packageName,
                        versionCode = inspected.versionCode,
                        sizeBytes = inspected.bytes,
                        sha256 = inspected.sha256,
                        download = ""
                    ),
                    // Keep a custom icon; replace one that came from the previous APK
                    iconFile = if (draft.iconFile.isNotBlank() && draft.iconFile != draft.apk?.iconFile) {
                        draft.iconFile
                    } else {
                        inspected.iconFile
                    }
                )
                // Preview is turned off after the draft changes.
                previewState.value = false
            }
            statusState.value = "APK details and icon were read automatically."
        }.onFailure {
            statusState.value = "Cannot read this APK. Select it again using Files."
        }
    }
    // Reached on failure and on a lost session alike.
    busyState.value = false
}
