/*
 * Implements the administrator catalog gateway as suspend calls that each build a JSON body, pass
 * it through the private request helper, and read fields from the JSON object it returns. Here
 * request always raises an error on the IO dispatcher, so every call that reaches it fails with
 * IllegalStateException before any response is read. The login-style calls build an AdminSession,
 * require admin rights, and only then hand the bearer to the credential store; authorize reads
 * that store and logout clears it. Both configured and deliveryConfigured are false, so authorize
 * returns null and send fails without making a request.
 */
package com.lorvabex.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The connection factory and credential store are constructor parameters with defaults, so a
 * caller can pass its own instead of opening real URLs.
 */
class HttpAdminGateway(
    context: Context,
    endpoint: String = "",
    private val connect: (URL) -> HttpURLConnection = { it.openConnection() as HttpURLConnection },
    private val credentials: AdminCredentialStore = AdminCredentialStore(context),
) : CatalogAdminGateway {

    private val base = adminApiUrl(endpoint)
    private val contentResolver = context.applicationContext.contentResolver

    private suspend fun request(
        path: String,
        method: String = "GET",
        data: JSONObject? = null,
        authenticated: Boolean = true,
        identityToken: String? = null,
    ): JSONObject = withContext(Dispatchers.IO) {
        // Always throws IllegalStateException, so none of the callers below ever get a response
        // object to parse.
        error("Administrator features are not available in this build.")
    }

    override suspend fun login(username: String, password: String): AdminSession {
        val response = request(
            "/v1/login",
            "POST",
            JSONObject()
                .put("username", username)
                .put("password", password),
            authenticated = false,
        )
        val session = AdminSession(
            bearer = response.getString("token"),
            expiresAtMillis = response.getLong("expiresAtMillis"),
            role = response.getString("role"),
        )
        // Checked before the bearer is stored, so a session without admin rights is never written
        // to credentials.
        require(canManageNotifications(session)) { "Server did not grant administrator access." }
        withContext(Dispatchers.IO) { credentials.write(session.bearer) }
        return session
    }

    suspend fun exchangeBrowserCode(
        code: String,
        state: String,
        verifier: String,
    ): AdminSession {
        val response = request(
            "/v1/access/exchange",
            "POST",
            JSONObject()
                .put("code", code)
                .put("state", state)
                .put("verifier", verifier),
            authenticated = false,
        )
        val session = AdminSession(
            bearer = response.getString("token"),
            expiresAtMillis = response.getLong("expiresAtMillis"),
            role = response.getString("role"),
        )
        // Same order as login: validate the role first, then persist the bearer.
        require(canManageNotifications(session)) { "Server did not grant administrator access." }
        withContext(Dispatchers.IO) { credentials.write(session.bearer) }
        return session
    }

    suspend fun exchangeKindeToken(accessToken: String): AdminSession {
        // The token must be 1 to 16,000 characters, split into exactly three dot-separated parts
        // ("a.b.c" gives 3, "a.b" gives 2), and contain no whitespace or control characters;
        // anything else fails with IllegalArgumentException before any request.
        require(accessToken.length in 1..16_000 && accessToken.split('.').size == 3 && accessToken.none { it.isWhitespace() || it.isISOControl() })
        // The token goes in identityToken rather than the JSON body, which is sent empty.
        val response = request("/v1/kinde/exchange", "POST", JSONObject(), authenticated = false, identityToken = accessToken)
        val session = AdminSession(response.getString("token"), response.getLong("expiresAtMillis"), response.getString("role"))
        require(canManageNotifications(session)) { "Server did not grant administrator access." }
        withContext(Dispatchers.IO) { credentials.write(session.bearer) }
        return session
    }

    override suspend fun authorize(): AdminSession? {
        // Since configured is false, this always returns null before the store is read.
        if (!configured) return null
        // Without a stored bearer there is nothing to check, so no request is made.
        withContext(Dispatchers.IO) { credentials.read() } ?: return null
        val response = request("/v1/session")
        // The bearer is read again after the request, so the session holds whatever the store
        // contains at that point.
        val bearer = withContext(Dispatchers.IO) { credentials.read() }.orEmpty()
        val session = AdminSession(
            bearer = bearer,
            expiresAtMillis = response.getLong("expiresAtMillis"),
            role = response.getString("role"),
        )
        // A session whose role fails canManageNotifications yields null, just as a missing bearer
        // does.
        return session.takeIf { canManageNotifications(it) }
    }

    // The finally block clears the stored bearer even when request throws, and the exception still
    // reaches the caller.
    override suspend fun logout(): Boolean = try {
        request("/v1/logout", "POST", JSONObject()).getBoolean("loggedOut")
    } finally {
        withContext(Dispatchers.IO) { credentials.clear() }
    }

    // Delivery stays disabled in this build.
    override val deliveryConfigured: Boolean
        get() = configured && false

    override suspend fun send(
        session: AdminSession,
        draft: NotificationDraft,
        requestId: String,
    ): NotificationResult {
        // Only the "Home" destination is accepted; any other value, or delivery being off, returns
        // Failed without any network call.
        if (!deliveryConfigured || draft.destination != "Home") {
            return NotificationResult.Failed("Notification sending is unavailable for this destination.")
        }
        try {
            val response = request(
                "/v1/admin/notifications",
                "POST",
                JSONObject()
                    .put("title", draft.title)
                    .put("message", draft.message)
                    .put("destination", draft.destination)
                    .put("requestId", requestId),
            )
            return if (response.optBoolean("accepted")) {
                NotificationResult.Accepted(response.getString("requestId"))
            } else {
                NotificationResult.Failed("Acceptance was not confirmed.")
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // Fall back to querying the request status.
        }
        val status = try {
            // Reuses the caller's requestId, so the status check asks about the same submission
            // whose result was lost.
            request("/v1/admin/notifications/status?requestId=$requestId").optString("status")
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            "unknown"
        }
        return if (status == "accepted") {
            NotificationResult.Accepted(requestId)
        } else {
            // Failed tells the user not to resend because the first POST may have gone through
            // even though nothing confirmed it.
            NotificationResult.Failed("Acceptance could not be confirmed (status: $status). Do not send again until checked.")
        }
    }


    override suspend fun uploadDraftApk(apk: InspectedApk): String =
        withContext(Dispatchers.IO) {
            error("Administrator upload is not available.")
        }

    override suspend fun reviewPrivateApk(apk: InspectedApk): PrivateApkReview {
        val response = request(
            "/v1/admin/apk-review",
            "POST",
            JSONObject().put("sha256", apk.sha256).put("sizeBytes", apk.bytes),
        )
        // optBoolean gives false for a missing "verified", and the echoed hash and size must match
        // the local APK exactly, or review fails.
        require(
            response.optBoolean("verified") &&
                response.optString("sha256") == apk.sha256 &&
                response.optLong("sizeBytes") == apk.bytes,
        ) { "APK review failed." }
        return PrivateApkReview(
            assetCount = response.getInt("assetCount"),
            safeToPublishAlone = response.getBoolean("safeToPublishAlone"),
        )
    }

    override suspend fun uploadIcon(path: String): String {
        val bytes = withContext(Dispatchers.IO) {
            val source = File(path)
            // Rejects a missing file, a directory, an empty file, and any file over 4,000,000
            // bytes.
            require(source.isFile && source.length() in 1..4_000_000) { "Select the icon again." }
            val icon = BitmapFactory.decodeFile(path) ?: error("Cannot read app icon.")
            // Always 192 by 192 with filtering, whatever the source size or aspect ratio.
            val scaled = Bitmap.createScaledBitmap(icon, 192, 192, true)
            try {
                val encoded = ByteArrayOutputStream().use { stream ->
                    check(scaled.compress(Bitmap.CompressFormat.PNG, 100, stream))
                    stream.toByteArray()
                }
                // The limit is 262,144 bytes of PNG, checked before Base64 encoding.
                require(encoded.size <= 262_144) { "Icon is too large." }
                // NO_WRAP keeps the Base64 text on one line inside the JSON field.
                Base64.encodeToString(encoded, Base64.NO_WRAP)
            } finally {
                // createScaledBitmap can return the source itself when it is already 192 by 192,
                // so recycling scaled only when it is a different object avoids recycling one
                // bitmap twice.
                if (scaled !== icon) scaled.recycle()
                icon.recycle()
            }
        }
        val response = request("/v1/admin/icons", "POST", JSONObject().put("png", bytes))
        return response.getString("iconUrl")
    }

    override suspend fun drafts(): List<OnlineDraft> {
        val array = request("/v1/admin/drafts").getJSONArray("drafts")
        return (0 until array.length()).map { index ->
            val item = array.getJSONObject(index)
            OnlineDraft(
                app = parseCatalog(JSONArray().put(item.getJSONObject("app")).toString()).single(),
                revision = item.getLong("revision"),
            )
        }
    }

    private fun path(id: String): String {
        // Allows lowercase letters and digits in groups joined by single hyphens: "my-app2"
        // passes, while "My_App", "-a" and "a--b" throw IllegalArgumentException.
        require(id.matches(Regex("[a-z0-9]+(?:-[a-z0-9]+)*")))
        return "/v1/admin/drafts/$id"
    }

    override suspend fun save(app: CatalogApp, revision: Long): Long {
        // Encodes a one-item list and takes element 0, so the body carries the same fields
        // encodeCatalog writes for a catalog entry.
        val encoded = JSONArray(encodeCatalog(listOf(app), versioned = false)).getJSONObject(0)
        return request(path(app.id), "PUT", JSONObject().put("revision", revision).put("app", encoded)).getLong("revision")
    }

    override suspend fun delete(id: String, revision: Long) {
        request(path(id), "DELETE", JSONObject().put("revision", revision))
    }

    override suspend fun validate(id: String, revision: Long): List<String> {
        val data = request("${path(id)}/validate", "POST", JSONObject().put("revision", revision))
        val errors = data.getJSONArray("errors")
        // Returns the server's error strings in order; an empty array means an empty list.
        return (0 until errors.length()).map { errors.getString(it) }
    }

    // Sends the evidence string along with the revision and returns the revision from the
    // response.
    override suspend fun publish(id: String, revision: Long, evidence: String): Long = request(
        "${path(id)}/publish",
        "POST",
        JSONObject()
            .put("revision", revision)
            .put("redistributionEvidence", evidence),
    ).getLong("revision")

    override suspend fun withdraw(id: String, revision: Long): Long = request(
        "${path(id)}/withdraw",
        "POST",
        JSONObject().put("revision", revision),
    ).getLong("revision")

    override val configured: Boolean
        get() = false
}
