/*
 * Declares the suspend operations an admin client runs against the catalog: signing in and out,
 * listing drafts, and saving, validating, publishing, deleting and withdrawing entries, with each
 * per-entry call carrying a revision number. Implementations also inherit
 * NotificationAdminGateway's members.
 */
package com.lorvabex.app

import org.json.JSONException

interface CatalogAdminGateway : NotificationAdminGateway {
    val configured: Boolean
    @Throws(JSONException::class) suspend fun login(username: String, password: String): AdminSession
    suspend fun logout(): Boolean
    suspend fun drafts(): List<OnlineDraft>
    suspend fun save(app: CatalogApp, revision: Long): Long
    suspend fun validate(id: String, revision: Long): List<String>
    /**
     * The upload and review calls have defaults that throw IllegalStateException, so an
     * implementation that does not override them fails when they are called.
     */
    suspend fun uploadIcon(path: String): String {
        throw IllegalStateException("Icon upload is not configured.")
    }
    suspend fun uploadDraftApk(apk: InspectedApk): String {
        throw IllegalStateException("APK upload is not configured.")
    }
    @Throws(JSONException::class) suspend fun reviewPrivateApk(apk: InspectedApk): PrivateApkReview {
        throw IllegalStateException("APK review is not configured.")
    }
    suspend fun publish(
        id: String,
        revision: Long,
        evidence: String,
    ): Long
    suspend fun delete(id: String, revision: Long)
    suspend fun withdraw(id: String, revision: Long): Long
}
