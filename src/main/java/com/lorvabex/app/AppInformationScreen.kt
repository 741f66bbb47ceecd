/*
 * Shows the privacy and about page as a scrollable column under a top bar with a back arrow. The
 * page holds fixed disclosure text, the announcement settings block, a support button and a
 * collapsible section of third-party notices. The notices are read once from a bundled asset and
 * cached for as long as this composable stays on screen. Only the open or closed state of that
 * section is saved across recreation. Navigation is left to the caller through the back and
 * support lambdas.
 */
package com.lorvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * The top bar arrow calls back and the Telegram button calls support, so this screen never
 * navigates by itself.
 */
@Composable fun AppInformationScreen(back: () -> Unit, support: () -> Unit) {
    val context = LocalContext.current
    // rememberSaveable keeps the notices open or closed through rotation and process recreation,
    // which plain remember would lose.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // The asset is read synchronously on first composition and cached by remember, so
    // recompositions and toggles never read it again. use closes the reader even when reading
    // throws. runCatching turns any failure, such as a missing file, into the fallback message, so
    // the section always has text to show.
    val notices = remember { runCatching { context.assets.open("third-party/NOTICE.txt").bufferedReader().use { it.readText() } }.getOrElse { "Notices are unavailable in this installation. Please contact support." } }
    // statusBarsPadding keeps the title row clear of the status bar, while the Scaffold content
    // padding applies the safeDrawing insets to the body.
    Scaffold(topBar = { Row(Modifier.statusBarsPadding().padding(8.dp)) {
        IconButton(back) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
        Text("Privacy & About", style = MaterialTheme.typography.titleLarge)
    } }, containerColor = Background, contentWindowInsets = WindowInsets.safeDrawing) { padding -> Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // The version is a hard-coded literal, not read from package info.
        Text("Premium Hub 1.0.19", style = MaterialTheme.typography.titleLarge)
        Text("An Android app catalog. Premium Hub does not grant paid subscriptions. Publisher names do not imply endorsement.", color = Secondary)
        Text("Data on your device", style = MaterialTheme.typography.titleMedium)
        Text("Search and category filtering happen on your device. The app stores its catalog cache and downloaded APK files in app storage. Administrator builds also store private drafts and encrypted login credentials. Uninstalling or using Android's Clear storage removes app-private data. Save anything you need first.", color = Secondary)
        Text("Network and external services", style = MaterialTheme.typography.titleMedium)
        Text("When catalog updates are configured, the app contacts that HTTPS host. Approved downloads contact their hosting provider. Providers receive network information such as your IP address and may retain access logs under their own policies. Telegram, official publisher links and sharing use external apps or browsers and their privacy rules. Administrator sign-in uses Kinde and the Premium Hub backend.", color = Secondary)
        Text("The User app uses a random installation identifier to count approximate total and active app users. Clearing app data or reinstalling creates a new identifier.", color = Secondary)
        Text("Permissions and choices", style = MaterialTheme.typography.titleMedium)
        Text("Internet access is used for configured online features. APK installation requires your action and Android's permission and confirmation. Premium Hub does not request contacts, location, microphone or camera access. Firebase Cloud Messaging handles announcements when enabled. External services have their own data practices.", color = Secondary)
        // Called with no arguments, so nothing from this screen feeds its state.
        AnnouncementSettings()
        OutlinedButton(support) { Text("Telegram support") }
        // Each tap flips the saved flag, and recomposition swaps this label and shows or hides the
        // notice text below.
        OutlinedButton(onClick = { expanded = !expanded }) { Text(if (expanded) "Hide open-source notices" else "Open-source notices") }
        // The whole notice file is one Text inside the scrolling column, so a long file makes the
        // page longer instead of scrolling separately.
        if (expanded) Text(notices, color = Secondary, style = MaterialTheme.typography.bodySmall)
    } }
}
