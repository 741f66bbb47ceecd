/*
 * Runs a Kinde browser sign-in, or a sign-out when the launching intent carries the "logout"
 * extra, and reports the outcome through KindeLogin.result. The Compose screen shows the `message`
 * state, which SDK listener callbacks update after hopping to the UI thread. On sign-in, a
 * received token is exchanged through HttpAdminGateway, and the activity finishes only on success.
 * The `browserStarted` and `exchanging` flags gate those callbacks, so the order in onCreate
 * matters: build the UI, check configuration, create the client and SDK, set `browserStarted`,
 * then start the browser flow.
 */
package com.lorvabex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import au.kinde.sdk.GrantType
import au.kinde.sdk.KindeClient
import au.kinde.sdk.KindeConfig
import au.kinde.sdk.KindeSDK
import au.kinde.sdk.SDKListener
import kotlinx.coroutines.launch

class KindeLoginActivity : ComponentActivity() {
    /**
     * Compose state, so each assignment recomposes the Text that shows it.
     */
    private var message by mutableStateOf("Preparing secure sign-in…")
    private var sdk: KindeSDK? = null
    /**
     * Stops a second token from starting a parallel exchange while one is in flight.
     */
    private var exchanging = false
    /**
     * Stays false until the SDK constructor returns, so onNewToken and onLogout ignore any
     * callback fired during construction.
     */
    private var browserStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            LorvaBexTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    Column(
                        modifier = Modifier.systemBarsPadding().padding(24.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        Text("Premium Hub Admin Login", style = MaterialTheme.typography.titleLarge)
                        Text(message)
                        // Records a cancellation and closes the screen; a pending exchange
                        // coroutine ends with lifecycleScope when the activity is destroyed.
                        Button(onClick = {
                            KindeLogin.result = "Sign-in cancelled. No new access granted."
                            finish()
                        }) { Text("Cancel") }
                    }
                }
            }
        }
        // The screen stays visible with an explanation, `sdk` stays null and no browser flow
        // starts.
        if (!KindeLogin.configured) {
            message = "Kinde configuration is incomplete. Sign-in remains disabled."
            return
        }
        try {
            // Sets up the shared client before the SDK is built; the returned instance is not kept
            // here.
            KindeClient.getInstance(
                context = KindeSecureContext(applicationContext),
                config = KindeConfig(
                    "login-tenant.example",
                    "",
                    "",
                ),
            )
            sdk = KindeSDK(
                activity = this,
                callbackUrl = "com.lorvabex.app://login-tenant.example//kinde_callback",
                signOutUrl = "com.lorvabex.app://login-tenant.example//kinde_logoutcallback",
                scope = listOf("openid", "profile", "email"),
                listener = object : SDKListener {
                    override fun onNewToken(token: String) {
                        runOnUiThread {
                            // A token is ignored during a sign-out launch, which only expects
                            // onLogout.
                            if (!browserStarted || intent.getBooleanExtra("logout", false)) return@runOnUiThread
                            // The flag is set on the UI thread before the coroutine launches, so a
                            // token arriving meanwhile is dropped.
                            if (exchanging || isFinishing) return@runOnUiThread
                            exchanging = true
                            message = "Verifying administrator access with Premium Hub…"
                            lifecycleScope.launch {
                                try {
                                    // Any exception from the exchange leaves the activity open
                                    // with a failure message instead of finishing.
                                    HttpAdminGateway(this@KindeLoginActivity).exchangeKindeToken(token)
                                    KindeLogin.result = "Signed in. Server authorization confirmed."
                                    finish()
                                } catch (_: Exception) {
                                    message = "Administrator access could not be verified. No new access granted."
                                    KindeLogin.result = message
                                } finally {
                                    // Clearing the flag lets a later token retry after a failed
                                    // exchange.
                                    exchanging = false
                                }
                            }
                        }
                    }
                    override fun onLogout() {
                        runOnUiThread {
                            if (!browserStarted) return@runOnUiThread
                            // The same callback means a completed sign-out for a logout launch,
                            // but a cancelled sign-in otherwise.
                            if (intent.getBooleanExtra("logout", false)) {
                                KindeLogin.result = "Signed out of Kinde on this device."
                                finish()
                            } else {
                                message = "Sign-in cancelled. No new access granted."
                                KindeLogin.result = message
                            }
                        }
                    }
                    // Unlike the other callbacks this one is not gated on browserStarted, so it
                    // also reports errors raised during setup.
                    override fun onException(exception: Exception) {
                        runOnUiThread {
                            message = "Sign-in was cancelled or could not complete. Please retry from Admin Login."
                            KindeLogin.result = message
                        }
                    }
                },
            )
            browserStarted = true
            // A non-null saved state means the activity was recreated, so the browser flow is not
            // launched a second time.
            if (savedInstanceState == null && !exchanging && !isFinishing) {
                if (intent.getBooleanExtra("logout", false)) {
                    message = "Completing Kinde sign-out…"
                    sdk?.logout()
                } else {
                    message = "Complete sign-in in your browser."
                    sdk?.login(GrantType.PKCE)
                }
            }
        } catch (_: Exception) {
            message = "Secure sign-in could not initialize. No access granted."
            KindeLogin.result = message
        }
    }
}
