/*
 * Every login or logout ends in onException, so onNewToken and onLogout are never called, and the
 * grant type is ignored.
 */
package au.kinde.sdk

import android.app.Activity
import android.content.Context

// Stand-in for the Kinde Android SDK (a sign-in service, not rebuilt): the members KindeLoginActivity
// calls. It never signs anyone in: login and logout report that no sign-in service is available.

enum class GrantType { PKCE, NONE }

class KindeConfig(val domain: String, val clientId: String, val audience: String)

class KindeClient private constructor(val context: Context, val config: KindeConfig) {
    companion object {
        @Volatile private var instance: KindeClient? = null
        fun getInstance(context: Context, config: KindeConfig): KindeClient =
            instance ?: KindeClient(context, config).also { instance = it }
    }
}

interface SDKListener {
    fun onNewToken(token: String)
    fun onLogout()
    fun onException(exception: Exception)
}

class KindeSDK(
    val activity: Activity,
    val callbackUrl: String,
    val signOutUrl: String,
    val scope: List<String>,
    private val listener: SDKListener,
) {
    fun login(type: GrantType = GrantType.PKCE) =
        listener.onException(IllegalStateException("No Kinde sign-in service is available."))

    fun logout() = listener.onException(IllegalStateException("No Kinde sign-in service is available."))
}
