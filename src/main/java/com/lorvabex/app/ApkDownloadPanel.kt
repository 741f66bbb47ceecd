/*
 * Turns the caller's download plan and stage into one primary button plus status feedback for
 * fetching and installing an APK. The stage yields two flags, busy and ready, which pick the
 * button label, its callback and whether it is enabled. While busy the panel shows progress, a
 * byte count and a Cancel button. Otherwise it shows a message for the cancelled, ready, failed or
 * unavailable case. The caller owns all state and only receives the three callbacks.
 */
package com.lorvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import java.util.Locale

@Composable
fun ApkDownloadPanel(
    plan: DownloadPlan,
    state: ApkDownloadState,
    download: () -> Unit,
    install: () -> Unit,
    cancel: () -> Unit
) {
    // Validating counts as busy, so the main button stays disabled and Cancel stays available
    // until validation ends.
    val busy = state.stage in listOf(DownloadStage.Downloading, DownloadStage.Validating)
    // Ready also needs a spec, so a Ready stage without one falls through to the plain "Download
    // APK" label with a disabled button.
    val ready = state.stage == DownloadStage.Ready && plan.spec != null
    // Order matters: ready is checked first, and Validating before busy, because busy also covers
    // Validating.
    val action = when {
        ready -> "Install APK"
        state.stage in listOf(DownloadStage.Failed, DownloadStage.Cancelled) -> "Retry download"
        state.stage == DownloadStage.Validating -> "Validating APK…"
        busy -> "Downloading APK…"
        else -> "Download APK"
    }
    // A polite live region lets accessibility services announce label and status changes without
    // interrupting.
    Column(Modifier.semantics {
        liveRegion = LiveRegionMode.Polite
    }, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The button is disabled without a spec or while busy, so install or download cannot fire
        // again during a transfer.
        GradientAction(action, R.drawable.ic_download, if (ready) install else download, Modifier.fillMaxWidth(), plan.spec != null && !busy)
        if (busy) {
            val total = state.total
            // A known positive total gives determinate progress, e.g. 25_000_000 of 100_000_000
            // bytes shows 0.25, clamped to 1 if more arrives. A null or zero total shows an
            // indeterminate bar and avoids dividing by zero.
            if (total != null && total > 0) {
                LinearProgressIndicator(
                    progress = { (state.received.toFloat() / total).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth(),
                    color = Accent
                )
            } else {
                LinearProgressIndicator(Modifier.fillMaxWidth(), color = Accent)
            }
            Text(
                if (state.stage == DownloadStage.Validating) "Checking APK contents, package metadata and configured checksum…"
                else "${state.received.megabytes()} MB${total?.let { " / ${it.megabytes()} MB" }.orEmpty()}",
                color = Secondary,
                style = MaterialTheme.typography.bodySmall
            )
            OutlinedButton(cancel, Modifier.heightIn(min = MinimumTouchTarget)) { Text("Cancel") }
        } else {
            if (state.stage == DownloadStage.Cancelled) {
                Text("Download cancelled. Retry starts a fresh transfer.", color = Secondary)
            } else if (ready) {
                Text(
                    if (plan.spec?.sha256 != null) "APK validated. SHA-256 matches the configured checksum."
                    else "APK structure and metadata validated. No trusted checksum is configured.",
                    color = Secondary,
                    style = MaterialTheme.typography.bodySmall
                )
                Text("Android will ask for permission and installation consent.", color = Secondary, style = MaterialTheme.typography.bodySmall)
            } else if (state.stage == DownloadStage.Failed) {
                Text(state.error ?: "Download failed. Please retry.", color = Secondary, style = MaterialTheme.typography.bodySmall)
            } else if (plan.spec == null) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Glyph(R.drawable.ic_info, tint = Secondary, modifier = Modifier.size(16.dp))
                    Text(plan.reason, color = Secondary, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * Uses decimal megabytes with two places, so 1_500_000 gives "1.50". Locale.ROOT keeps the decimal
 * separator a dot on every device locale.
 */
private fun Long.megabytes(): String = String.format(Locale.ROOT, "%.2f", this / 1_000_000.0)
