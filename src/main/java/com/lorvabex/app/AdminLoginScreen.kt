/*
 * Renders the administrator sign-in screen and tracks whether an administrator session is live,
 * using local Compose state that the lifecycle watcher, the sign-in button and the sign-out button
 * all write. A LaunchedEffect keyed on busy re-checks the session each time the screen resumes and
 * after every sign-in or sign-out finishes, then flips the screen back to signed-out when the
 * session's expiry time passes. Which controls appear depends on that flag and on the gateway:
 * session actions when active, a browser sign-in path for HttpAdminGateway, otherwise username and
 * password fields.
 */
package com.lorvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.AdminPanelSettings
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Displays sign-in fields, pending state, and recoverable errors.
@Composable
fun AdminLoginScreen(gateway: CatalogAdminGateway, back: () -> Unit, signedIn: () -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    var username by remember { mutableStateOf("") }
    var status by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // Shown-session flag; reset to false at each re-check, so the session actions only appear once
    // authorizedNotificationSession confirms a session.
    var sessionActive by remember { mutableStateOf(false) }
    var logoutStatus by remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }

    // Keying on busy restarts this effect when an action starts or ends. While busy it exits at
    // once, which cancels the previous watcher and runs its finally, and when busy clears, the
    // session is checked again.
    LaunchedEffect(busy) {
        if (busy) {
            return@LaunchedEffect
        }
        // Runs only while the screen is RESUMED; leaving that state cancels the block, and each
        // return to the screen starts a fresh check.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            sessionActive = false
            try {
                val session = authorizedNotificationSession(gateway)
                sessionActive = session != null
                session?.let {
                    // Waits until expiry, clamped at zero: an expiry 90,000 ms from now sleeps 90
                    // s, while one already past gives -5,000, becomes 0 and expires at once.
                    delay((it.expiresAtMillis - System.currentTimeMillis()).coerceAtLeast(0L))
                    sessionActive = false
                    status = "Administrator session expired. Sign in again."
                }
                // Keeps the block suspended after expiry or a null session so it is not restarted
                // until the lifecycle or busy changes.
                awaitCancellation()
            } finally {
                // Clears the flag on every exit, including cancellation by a busy change or by
                // leaving RESUMED.
                sessionActive = false
            }
        }
    }

    Scaffold(
        topBar = {
            Row(Modifier.statusBarsPadding().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = back, enabled = !busy) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Back") }
                Text("Admin Login", style = MaterialTheme.typography.titleLarge)
            }
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            HubPanel { Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) { Icon(Icons.Outlined.AdminPanelSettings, null); Text("Staff sign-in for catalog management"); Text("Create and activate games or library entries. This administrator area is never visible to members.", color = Secondary) } }
            // Shown above whichever branch follows; in the password branch, the sign-in button
            // also stays disabled while configured is false.
            if (!gateway.configured) Text("Administrator backend is not configured. A verified public HTTPS endpoint is required before sign-in.", color = Secondary)
            if (sessionActive) {
                Text("Administrator session active", color = Accent)
                Button(
                    onClick = signedIn,
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Open Catalog Admin")
                }
                OutlinedButton(
                    onClick = {
                        scope.launch {
                            busy = true
                            // A thrown logout is caught and read as false by getOrDefault, so
                            // adminLogoutStatus receives false and the local session is still
                            // cleared.
                            val backendLogout = runCatching { gateway.logout() }
                            sessionActive = false
                            logoutStatus = adminLogoutStatus(backendLogout.getOrDefault(false))
                            status = logoutStatus
                            // Identity-provider sign-out opens only when that helper is
                            // configured, and any failure to open it is ignored.
                            if (KindeLogin.configured) {
                                runCatching { KindeLogin.open(context, logout = true) }
                            }
                            busy = false
                        }
                    },
                    enabled = !busy
                ) { Text("Sign out and clear identity provider session") }
            } else if (gateway is HttpAdminGateway) {
                Text("Sign in securely through your browser. Only the configured administrator identity can access catalog management.", color = Secondary)
                // Browser sign-in stays disabled until the identity setup is verified.
                Button(
                    onClick = {
                        runCatching { KindeLogin.open(context) }
                            .onFailure {
                                // Uses the exception's message when present, else a fixed
                                // fallback.
                                status = it.message ?: "Browser sign-in unavailable."
                            }
                    },
                    enabled = false,
                    modifier = Modifier.fillMaxWidth().heightIn(min = MinimumTouchTarget)
                ) {
                    Text("Continue with Kinde")
                }
                Text("Browser sign-in is awaiting identity configuration and verification.", color = Secondary)
            } else {
                // The username and password fields are used only by gateways that are not
                // HttpAdminGateway.
                OutlinedTextField(
                    value = username,
                    onValueChange = { username = it },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                    label = { Text("Username") },
                    singleLine = true,
                    shape = ControlShape
                )
                OutlinedTextField(
                    value = password.value,
                    onValueChange = { password.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                    label = { Text("Password") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true,
                    shape = ControlShape
                )
                Button(onClick = {
                    scope.launch {
                        busy = true
                        // The password is copied and the field emptied before the call, so it is
                        // cleared whether sign-in succeeds or fails and must be typed again after
                        // an error.
                        val currentPassword = password.value
                        password.value = ""
                        // Only the username is trimmed; the password is sent exactly as typed.
                        val login = runCatching { gateway.login(username.trim(), currentPassword) }
                        if (login.isSuccess) {
                            sessionActive = true
                            status = "Signed in. Server authorization confirmed."
                        }
                        // A failure leaves sessionActive unchanged and shows the exception message
                        // or a fixed fallback.
                        login.exceptionOrNull()?.let { status = it.message ?: "Sign-in failed. No access granted." }
                        // Clearing busy restarts the session watcher, which re-checks the server
                        // session instead of trusting the flag set just above.
                        busy = false
                    }
                }, enabled = gateway.configured && !busy && username.isNotBlank() && password.value.isNotBlank(), modifier = Modifier.fillMaxWidth().heightIn(min = MinimumTouchTarget)) {
                    Text("Authorize catalog administrator")
                }
            }
            // Spinner shows while a sign-in or sign-out call is running.
            if (busy) CircularProgressIndicator()
            // Status holds the latest sign-in, sign-out, expiry or error message and is hidden
            // while blank.
            if (status.isNotBlank()) Text(status, color = Secondary)
            Text(
                "Sessions last at most 15 minutes. Signing out revokes this app's session; " +
                    "your browser may still be signed in to the identity provider.",
                color = Secondary,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
