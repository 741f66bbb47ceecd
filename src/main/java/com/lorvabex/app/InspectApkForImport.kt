/*
 * Verifies an authorized session, keeps read access to the chosen file, then inspects the APK.
 */
package com.lorvabex.app

import android.content.Context
import android.content.Intent
import android.net.Uri

internal suspend fun inspectApkForImport(
    gateway: NotificationAdminGateway,
    context: Context,
    uri: Uri
): InspectedApk {
    // Throws IllegalArgumentException when no session is authorized.
    require(authorizedNotificationSession(gateway) != null)
    context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    return inspectDraftApk(context, uri)
}
