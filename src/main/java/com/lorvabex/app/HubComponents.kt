/*
 * Shared Compose building blocks for the hub screens: a bordered panel, the top-bar glyphs, the
 * bottom tab bar, the search field, headings and metadata rows, the empty, community, detail and
 * download cards, a gradient action button and a remote icon loader. HubPanel is the container for
 * EmptyCard, CommunityCard, DetailHeader and DetailDownload. AppIcon hands a set icon URL to
 * RemoteCatalogIcon. Callers hold the state and pass it in with callbacks; only RemoteCatalogIcon
 * keeps state of its own, a bitmap produced per URL.
 */
package com.lorvabex.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each button body is a RowScope lambda held at top level, so the same lambda object is passed on
 * every recomposition. The share and copy buttons use a 17dp icon with an 8dp gap, while the
 * community share button uses 16dp and 7dp at a smaller 12sp label.
 */
private val shareLinkButtonContent: @Composable RowScope.() -> Unit = { Glyph(R.drawable.ic_share, Modifier.size(17.dp), tint = Accent); Spacer(Modifier.width(8.dp)); Text("Share link") }
private val copyLinkButtonContent: @Composable RowScope.() -> Unit = { Glyph(R.drawable.ic_copy, Modifier.size(17.dp), tint = Accent); Spacer(Modifier.width(8.dp)); Text("Copy link") }
private val joinTelegramButtonContent: @Composable RowScope.() -> Unit = { Text("Join Telegram", fontSize = 12.sp) }
private val shareButtonContent: @Composable RowScope.() -> Unit = { Glyph(R.drawable.ic_share, Modifier.size(16.dp), tint = Accent); Spacer(Modifier.width(7.dp)); Text("Share", fontSize = 12.sp) }
/**
 * Private to this file and used only by EmptyCard, and there only when a filter is set.
 */
private val resetFiltersButtonContent: @Composable RowScope.() -> Unit = { Text("Reset filters") }

/**
 * The shared container of the hub and the admin screens: a bordered surface whose content stacks
 * 10dp apart.
 */
@Composable
fun HubPanel(content: @Composable ColumnScope.() -> Unit) {
    // clip comes before background and border, so the fill is cut to PanelShape. padding comes
    // last, so the 16dp inset lies inside the 1dp border rather than around it.
    Column(
        Modifier.fillMaxWidth().clip(PanelShape).background(Surface).border(1.dp, Line, PanelShape).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        content = content,
    )
}

/**
 * The top bar's text glyphs. Back, search and menu reuse HubScreen's labelled icons, so screen
 * readers hear "Back to catalog", "Search catalog" and "Open menu"; any other glyph is drawn as text.
 */
@Composable
fun HubGlyph(glyph: String) {
    // Matching is on the exact string. Any other glyph, including one of these with extra spaces,
    // falls through to 18sp SemiBold text.
    when (glyph) {
        "←" -> ComposableSingletonsHubScreenKt.backToCatalogIcon()
        "⌕" -> ComposableSingletonsHubScreenKt.searchCatalogIcon()
        "☰" -> ComposableSingletonsHubScreenKt.openMenuIcon()
        else -> Text(glyph, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Unlike Glyph, the caller's modifier sets the size.
 */
@Composable
fun HubIcon(icon: Int, description: String?, modifier: Modifier = Modifier) {
    // Tint is fixed to Ink. A null description leaves the icon without a spoken label.
    Icon(painterResource(icon), description, modifier, tint = Ink)
}

/**
 * The list order is the tab order from start to end. Each label is both the text shown and the
 * value passed to onSelect and compared with selected, so renaming one changes what the bar
 * reports.
 */
private val bottomTabs = listOf(
    "Home" to R.drawable.ic_home,
    "Categories" to R.drawable.ic_grid,
    "Latest" to R.drawable.ic_clock,
    "Search" to R.drawable.ic_search,
    "More" to R.drawable.ic_more,
)

/**
 * While a detail is open no tab shows as selected; every tab leads back out of it.
 */
@Composable
fun HubBottomBar(selected: String, detailOpen: Boolean, onSelect: (String) -> Unit) {
    // The Surface background sits on the outer column, while navigationBarsPadding sits on the
    // inner row. The fill therefore reaches under the system navigation bar, and the tabs stay
    // above it.
    Column(Modifier.fillMaxWidth().background(Surface)) {
        HorizontalDivider(color = Line)
        Row(Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 8.dp, vertical = 6.dp)) {
            // Each tab has weight 1, so the five tabs split the width equally. On a 360dp screen,
            // 16dp of horizontal padding leaves 344dp, which gives each tab 68.8dp.
            bottomTabs.forEach { (label, icon) ->
                val active = !detailOpen && label == selected
                val tint = if (active) Accent else Muted
                // clip precedes selectable, so the ripple follows ControlShape. selectable reports
                // the Tab role and the selected state, and it still calls onSelect when the tab is
                // already active.
                Column(
                    Modifier.weight(1f).heightIn(min = MinimumTouchTarget).clip(ControlShape)
                        .selectable(active, role = Role.Tab) { onSelect(label) }.padding(vertical = 6.dp),
                    verticalArrangement = Arrangement.spacedBy(3.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Glyph(icon, tint = tint)
                    Text(label, color = tint, fontSize = 11.sp, fontWeight = if (active) FontWeight.SemiBold else FontWeight.Medium)
                }
            }
        }
    }
}

/**
 * Clearing empties the query first, then lets the caller drop focus and hide the keyboard; the
 * keyboard's search key does the latter only.
 */
@Composable
fun HubSearch(query: String, onQuery: (String) -> Unit, focus: FocusRequester, onClear: () -> Unit) {
    // The field is fully controlled: it shows query and reports every edit through onQuery. Its
    // text changes only when the caller passes the new value back.
    OutlinedTextField(
        query,
        onQuery,
        Modifier.fillMaxWidth().focusRequester(focus),
        placeholder = { Text(SearchPlaceholder, color = Muted) },
        leadingIcon = { Glyph(R.drawable.ic_search) },
        trailingIcon = if (query.isEmpty()) null else {
            { IconButton({ onQuery(""); onClear() }, content = ComposableSingletonsHomeComponentsKt.clearSearchIcon) }
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onClear() }),
        singleLine = true,
        shape = ControlShape,
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = Surface,
            unfocusedContainerColor = Surface,
            focusedBorderColor = Accent,
            unfocusedBorderColor = Line,
        ),
    )
}

/**
 * A list heading with an optional text action at its end.
 */
@Composable
fun SectionHeading(title: String, subtitle: String, actionLabel: String?, onAction: () -> Unit) {
    // The text column takes weight 1. The action button is measured first, and a long title wraps
    // in the remaining width rather than pushing the button off the row.
    Row(Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // Marked as a heading so screen readers can jump between section titles.
            Text(title, Modifier.semantics { heading() }, style = MaterialTheme.typography.titleLarge)
            Text(subtitle, color = Secondary, style = MaterialTheme.typography.bodySmall)
        }
        // With a null actionLabel no button is added, so onAction can never be called.
        if (actionLabel != null) TextButton(onAction) { Text(actionLabel, color = Accent) }
    }
}

@Composable
fun SectionTitle(title: String) {
    // Uses titleMedium, one step below SectionHeading's titleLarge, and is also marked as a
    // heading for screen readers.
    Text(title, Modifier.semantics { heading() }, style = MaterialTheme.typography.titleMedium)
}

@Composable
fun MetadataRow(label: String, value: String, icon: Int) {
    // The label takes the spare width, so the value sits at the end of the row. heightIn keeps
    // every row at least 40dp tall, even for one short line.
    Row(Modifier.fillMaxWidth().heightIn(min = 40.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Glyph(icon, Modifier.size(18.dp))
        Text(label, Modifier.weight(1f), color = Secondary)
        Text(value, fontWeight = FontWeight.Medium)
    }
}

/**
 * Shown when nothing is listed. A refresh in progress or a failed one is said first, so an empty
 * result is not mistaken for an empty catalog; Reset filters appears only when a filter is set.
 */
@Composable
fun EmptyCard(filtered: Boolean, busy: Boolean, refreshFailed: Boolean, onReset: () -> Unit) {
    HubPanel {
        SectionTitle(
            when {
                busy -> "Refreshing the catalog…"
                filtered -> "Nothing matched"
                else -> "No apps to show yet"
            },
        )
        // This notice does not depend on the title. With a filter set and no refresh running, a
        // failed refresh shows "Nothing matched" with this line below it.
        if (refreshFailed) Text("The catalog could not refresh. The previous catalog is kept.", color = Secondary)
        if (filtered) Text("Try another search or category.", color = Secondary)
        // Shares the filtered condition with the hint above it. Without a filter there is nothing
        // to reset, so the card offers no action.
        if (filtered) OutlinedButton(onReset, Modifier.heightIn(min = MinimumTouchTarget), shape = ControlShape, content = resetFiltersButtonContent)
    }
}

@Composable
fun CommunityCard(onTelegram: () -> Unit, onShare: () -> Unit) {
    HubPanel {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Glyph(R.drawable.ic_telegram, Modifier.size(28.dp), tint = Accent)
            Column(Modifier.weight(1f)) {
                SectionTitle("Join the community")
                Text("News, requests and new apps on Telegram.", color = Secondary, style = MaterialTheme.typography.bodySmall)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Both buttons take weight 1 and split the row evenly. The outlined one gets an
            // explicit 1dp Line border to match the panel's rim.
            Button(onTelegram, Modifier.weight(1f).heightIn(min = MinimumTouchTarget), shape = ControlShape, content = joinTelegramButtonContent)
            OutlinedButton(onShare, Modifier.weight(1f).heightIn(min = MinimumTouchTarget), shape = ControlShape, border = BorderStroke(1.dp, Line), content = shareButtonContent)
        }
    }
}

/**
 * The app's icon on a raised tile: the catalog icon when one is set, YouTube's own art for the
 * official publisher entry, else the grid glyph.
 */
@Composable
internal fun AppIcon(app: CatalogApp, size: Dp) {
    // clip precedes background, so the Raised tile is rounded to AppCardShape. Content is centred:
    // the small grid glyph sits in the middle, while the image branches fill the box.
    Box(Modifier.size(size).clip(AppCardShape).background(Raised), contentAlignment = Alignment.Center) {
        when {
            // Branch order gives a set iconUrl priority over the bundled art, and a blank or
            // whitespace-only URL counts as unset. Once this branch is taken, a failed fetch shows
            // RemoteCatalogIcon's own placeholder tile, not the later branches.
            app.iconUrl.isNotBlank() -> RemoteCatalogIcon(app.iconUrl)
            // Taken only when officialPublisherUrl returns non-null. The bundled image has a null
            // description, so screen readers skip it.
            officialPublisherUrl(app) != null -> Image(painterResource(R.drawable.youtube_catalog), null, Modifier.fillMaxSize())
            else -> Glyph(R.drawable.ic_grid, tint = Accent)
        }
    }
}

/**
 * Share link and Copy link appear only for a public HTTPS download link, as the website share does.
 */
@Composable
fun DetailHeader(app: CatalogApp) {
    // Read during composition and captured by the click lambdas below, which need it to start the
    // chooser and to reach the clipboard service.
    val context = LocalContext.current
    // Both buttons use this returned value, not app.download itself. A null result hides the whole
    // button row.
    val link = publicHttps(app.download)
    HubPanel {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            AppIcon(app, 72.dp)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(shownName(app), Modifier.semantics { heading() }, style = MaterialTheme.typography.titleLarge)
                Text(app.category, color = Accent, style = MaterialTheme.typography.labelLarge)
                // Blank entries are dropped before joining. A version of "2.1" with an empty size
                // reads "2.1", both present reads "2.1 · 14 MB", and with neither the line is
                // omitted.
                val facts = listOf(shownVersion(app), app.size).filter { it.isNotBlank() }
                if (facts.isNotEmpty()) Text(facts.joinToString(" · "), color = Secondary, style = MaterialTheme.typography.bodySmall)
            }
        }
        if (link != null) Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Sends the shown name and the link as two lines of plain text through a system
            // chooser titled "Share app". The chooser asks for a target each time rather than
            // using a default app.
            OutlinedButton(
                { context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "${shownName(app)}\n$link"), "Share app")) },
                Modifier.weight(1f).heightIn(min = MinimumTouchTarget),
                shape = ControlShape,
                content = shareLinkButtonContent,
            )
            // Puts only the link on the clipboard. The shown name becomes the clip's label, which
            // describes the clip and is not part of the pasted text.
            OutlinedButton(
                { (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(shownName(app), link)) },
                Modifier.weight(1f).heightIn(min = MinimumTouchTarget),
                shape = ControlShape,
                content = copyLinkButtonContent,
            )
        }
    }
}

/**
 * An app without a plan or a state yet shows the idle panel with the default reason.
 */
@Composable
fun DetailDownload(plan: DownloadPlan?, state: ApkDownloadState?, download: () -> Unit, install: () -> Unit, cancel: () -> Unit) {
    // Null inputs are replaced with freshly constructed defaults on each composition, so
    // ApkDownloadPanel always receives non-null values. The three callbacks pass through
    // unchanged.
    HubPanel { ApkDownloadPanel(plan ?: DownloadPlan(), state ?: ApkDownloadState(), download, install, cancel) }
}

/**
 * The main action: cyan into blue while enabled, a plain raised tile while disabled.
 */
@Composable
fun GradientAction(label: String, icon: Int, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // Icon and label share this tint: Background over the gradient while enabled, Muted over the
    // raised tile while disabled.
    val tint = if (enabled) Background else Muted
    // clip precedes background and clickable, so the fill and the ripple both follow ControlShape.
    // With enabled false, clickable ignores taps but still reports the Button role.
    Row(
        modifier.heightIn(min = MinimumTouchTarget).clip(ControlShape)
            .background(if (enabled) Brush.horizontalGradient(listOf(Accent, ActionBlue)) else SolidColor(Raised))
            .clickable(enabled, role = Role.Button, onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Glyph(icon, Modifier.size(20.dp), tint = tint)
        Text(label, color = tint, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Fills its parent with the image at url. Only a public HTTPS address is fetched, off the main
 * thread; while loading, or when the fetch or decoding fails, a plain raised tile stands in.
 */
@Composable
fun RemoteCatalogIcon(url: String) {
    // produceState relaunches its producer whenever url changes and cancels a fetch still running
    // for the old one. The held state is not keyed, so the previous bitmap stays on screen until
    // the new result is written.
    val bitmap by produceState<ImageBitmap?>(null, url) {
        // Network access and decoding run on the IO dispatcher. The assignment to value happens
        // after withContext returns, back in the producer's context.
        value = withContext(Dispatchers.IO) {
            // Any exception thrown inside, such as a malformed URL, a timeout or an error
            // response, becomes null through getOrNull. The caller then shows the placeholder
            // instead of failing.
            runCatching {
                // A null from publicHttps skips the connection entirely and leaves the result
                // null.
                publicHttps(url)?.let { address ->
                    val connection = URL(address).openConnection() as HttpURLConnection
                    // Ten seconds each for connecting and for waiting between reads. A slower
                    // server ends in an exception, and so in the placeholder.
                    connection.connectTimeout = 10_000
                    connection.readTimeout = 10_000
                    // decodeStream returns null for bytes it cannot decode, and that null passes
                    // through asImageBitmap's safe call. disconnect sits in finally, so the
                    // connection is released even when reading throws.
                    try { connection.inputStream.use { BitmapFactory.decodeStream(it) } } finally { connection.disconnect() }
                }?.asImageBitmap()
            }.getOrNull()
        }
    }
    // Crop fills the whole tile and keeps the aspect ratio by trimming the overflow. The image and
    // the placeholder share ControlShape, so the corners do not change when the bitmap arrives.
    bitmap?.let { Image(it, null, Modifier.fillMaxSize().clip(ControlShape), contentScale = ContentScale.Crop) }
        ?: Box(Modifier.fillMaxSize().background(Raised, ControlShape))
}
