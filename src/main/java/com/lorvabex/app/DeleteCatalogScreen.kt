/*
 * Shows an administrator screen that lists catalog apps and earning websites, each with a delete
 * button that opens a confirmation dialog. On first composition it gets an admin session from the
 * gateway and loads websites only if a session comes back, while the app list comes from the
 * caller and is reloaded through refreshApps. One shared busy flag disables the back, delete,
 * refresh and dialog buttons while a deletion runs. A deleted app is reloaded through the caller,
 * while a deleted website is dropped from the local list.
 */
package com.lorvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun DeleteCatalogScreen(
    apps: List<CatalogApp>,
    gateway: CatalogAdminGateway,
    back: () -> Unit,
    refreshApps: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var session by remember { mutableStateOf<AdminSession?>(null) }
    var websites by remember { mutableStateOf(emptyList<EarningWebsite>()) }
    var loading by remember { mutableStateOf(true) }
    var busy by remember { mutableStateOf(false) }
    // Tells "loaded and empty" apart from "not yet loaded or failed", so the no-websites notice
    // appears only after a successful fetch; a failed fetch sets it back to false but keeps the
    // previous websites on screen.
    var websiteLoaded by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }
    var selectedApp by remember { mutableStateOf<CatalogApp?>(null) }
    var selectedWebsite by remember { mutableStateOf<EarningWebsite?>(null) }
    // Runs in the composition's coroutine scope and replaces the whole list on success; any
    // exception is turned into the connection message shown at the bottom of the content.
    fun refreshWebsites() {
        scope.launch {
            runCatching { earningWebsites() }
                .onSuccess { websites = it; websiteLoaded = true }
                .onFailure { websiteLoaded = false; message = "Websites could not be loaded. Check your connection." }
        }
    }
    // Keyed on gateway, so a different gateway repeats the session check; loading ends whether or
    // not a session was found, and websites are fetched only when one was.
    LaunchedEffect(gateway) {
        session = authorizedNotificationSession(gateway)
        loading = false
        if (session != null) refreshWebsites()
    }
    Scaffold(
        topBar = {
            Row(Modifier.fillMaxWidth().statusBarsPadding().padding(8.dp), verticalAlignment = Alignment.Top) {
                IconButton(onClick = back, enabled = !busy) { Icon(Icons.Default.ArrowBack, "Back") }
                Text("Delete apps & websites", style = MaterialTheme.typography.titleLarge)
            }
        },
        containerColor = Background,
        contentWindowInsets = WindowInsets.safeDrawing,
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Chooses one of three states: a spinner until the session check ends, the sign-in
            // notice when canManageNotifications rejects the session, otherwise the management
            // lists.
            if (loading) CircularProgressIndicator()
            else if (!canManageNotifications(session)) Text("Sign in as administrator to manage the catalog.", color = Secondary)
            else {
                Text("Apps", style = MaterialTheme.typography.titleLarge)
                // The app list comes only from the caller; this screen never fetches apps itself.
                if (apps.isEmpty()) Text("No apps are currently shown. Refresh to check.", color = Secondary)
                apps.forEach { app ->
                    HubPanel {
                        Text(shownName(app), style = MaterialTheme.typography.titleMedium)
                        Button(onClick = { selectedApp = app }, enabled = !busy) { Text("Delete app") }
                    }
                }
                Text("Websites", style = MaterialTheme.typography.titleLarge)
                if (websiteLoaded && websites.isEmpty()) Text("No websites have been added.", color = Secondary)
                websites.forEach { website ->
                    HubPanel {
                        // The icon is drawn only for a non-blank URL, inside a fixed 56 dp box, so
                        // websites without one show just their text.
                        if (website.iconUrl.isNotBlank()) Box(Modifier.size(56.dp), contentAlignment = Alignment.TopStart) { RemoteCatalogIcon(website.iconUrl) }
                        Text(website.name, style = MaterialTheme.typography.titleMedium)
                        Text(website.benefit, color = Secondary)
                        Button(onClick = { selectedWebsite = website }, enabled = !busy) { Text("Delete website") }
                    }
                }
                // Starts the caller's app reload and a website fetch together; the two run
                // independently, and a website failure only sets the message.
                OutlinedButton(onClick = { refreshApps(); refreshWebsites() }, enabled = !busy) { Text("Refresh") }
                if (message.isNotBlank()) Text(message, color = Secondary)
            }
        }
    }
    // The dialog stays up while selectedApp is set; taps outside it are ignored during a deletion.
    // On success the caller reloads apps and the dialog closes, while on failure it stays open
    // with the message set. Because runCatching catches the exception, busy is reset in both
    // cases.
    selectedApp?.let { app ->
        AlertDialog(
            onDismissRequest = { if (!busy) selectedApp = null },
            title = { Text("Delete ${shownName(app)}?") },
            text = { Text("This removes it from the launcher, bookmarks and detail pages.") },
            confirmButton = { TextButton(enabled = !busy, onClick = { scope.launch { busy = true; runCatching { gateway.delete(app.id) }.onSuccess { refreshApps(); selectedApp = null }.onFailure { message = notificationFailure(visibilityMessage(it, "deleted")) }; busy = false } }) { Text("Delete") } },
            dismissButton = { TextButton(enabled = !busy, onClick = { selectedApp = null }) { Text("Cancel") } }
        )
    }
    // Same flow as the app dialog, but a successful delete removes the first matching website from
    // the local list instead of fetching again.
    selectedWebsite?.let { website ->
        AlertDialog(
            onDismissRequest = { if (!busy) selectedWebsite = null },
            title = { Text("Delete ${website.name}?") },
            text = { Text("It will be removed from the public Earn website list.") },
            confirmButton = { TextButton(enabled = !busy, onClick = { scope.launch { busy = true; runCatching { gateway.deleteWebsite(website.id) }.onSuccess { websites = websites - website; selectedWebsite = null }.onFailure { message = notificationFailure(visibilityMessage(it, "deleted")) }; busy = false } }) { Text("Delete") } },
            dismissButton = { TextButton(enabled = !busy, onClick = { selectedWebsite = null }) { Text("Cancel") } }
        )
    }
}
