/*
 * Draws the hub's main screen from state the caller passes in: a top bar, a scrolling list and a
 * bottom bar inside a Scaffold, with HubDrawer layered on top. The list shows one of four views,
 * chosen from page, category, query and detail: an app detail view, the Home layout, the
 * Categories page or a filtered result list. Apps and earning websites are filtered again on every
 * recomposition, and the websites come from a LaunchedEffect load. All user actions go back
 * through callbacks, so the caller owns navigation, search text and downloads. The bottom bar
 * measures its own height and passes it to HubDrawer.
 */
package com.lorvabex.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * Holds only local UI state: the loaded websites, the list scroll position, the measured bottom
 * bar height and a search FocusRequester. Pages are compared as plain strings ("Home", "Latest",
 * "Search", "Categories", "More"), so a misspelled page name matches no branch.
 */
@Composable
fun HubScreen(
    apps: List<CatalogApp>,
    page: String,
    category: String,
    query: String,
    detail: CatalogApp?,
    menu: Boolean,
    busy: Boolean,
    refreshFailed: Boolean,
    searchRequest: Int,
    canManageNotifications: Boolean,
    onNavigate: (String) -> Unit,
    onQuery: (String) -> Unit,
    onCategory: (String) -> Unit,
    onReset: () -> Unit,
    onDetails: (CatalogApp) -> Unit,
    onBack: () -> Unit,
    onDismissMenu: () -> Unit,
    downloadUrl: (CatalogApp) -> String?,
    downloadPlan: (CatalogApp) -> DownloadPlan?,
    downloadState: (CatalogApp) -> ApkDownloadState?,
    onCancelDownload: (CatalogApp) -> Unit,
    onDownload: (CatalogApp) -> Unit,
    onInstall: (CatalogApp) -> Unit,
    onOpen: (String) -> Unit,
    onTelegram: () -> Unit,
    onShare: () -> Unit,
    onShareWebsite: (EarningWebsite) -> Unit,
) {
    // Starts empty, so website rows, website counts and earning matches show nothing until the
    // first load finishes.
    var websites by remember { mutableStateOf<List<EarningWebsite>>(emptyList()) }
    // Reloads when page, menu or the shown detail changes, but skips the load while the menu is
    // open. runCatching drops a failed load and keeps the previous list.
    LaunchedEffect(page, menu, detail?.id) {
        if (!menu) runCatching { websites = earningWebsites() }
    }
    val listState = rememberLazyListState()
    val homeLayout = page == "Home" && detail == null
    val density = LocalDensity.current
    // Holds a 92dp guess until onSizeChanged on the bottom bar reports the real height.
    var bottomBarHeightDp by remember { mutableStateOf(92.dp) }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // True whenever the keyboard inset is nonzero. It is used to hide the bottom bar while the
    // user types.
    val imeVisible = WindowInsets.ime.getBottom(LocalDensity.current) > 0
    val searchFocus = remember { FocusRequester() }
    // Scrolls back to the top whenever the view changes, so a new page or detail never opens at
    // the old scroll position.
    LaunchedEffect(page, category, detail?.id) { listState.scrollToItem(0) }
    // Also keyed on searchRequest, so the caller can refocus the search field by changing that
    // counter even when page is already "Search".
    LaunchedEffect(page, searchRequest) {
        // Runs only on the unfiltered Search page with no detail open. The short delay lets the
        // field take focus before the keyboard is shown.
        if (page == "Search" && category == "All" && detail == null) {
            searchFocus.requestFocus()
            delay(100)
            keyboardController?.show()
        }
    }
    // An app is kept when matches() accepts it for the category and the query appears, ignoring
    // case, in its name, description or category. A blank query matches every string, so only the
    // category filter applies; query "tube" keeps an app named "YouTube".
    val catalog = apps.filter { matches(it, category) && listOf(it.name, it.description, it.category).any { value -> value.contains(query, ignoreCase = true) } }
    // Home and Latest pass the filtered list through latestCatalog. Other pages use the filtered
    // list unchanged.
    val featuredCatalog = if (page == "Home" || page == "Latest") latestCatalog(catalog) else catalog
    // && binds tighter than ||, so websites are searched on Search, or on Home with a non-blank
    // query, and only for category All or Earning. The literal "Earning website" is matched as
    // well, so the query "earning" keeps every site, and a blank query on Search keeps all of
    // them.
    val earningMatches = if ((page == "Search" || page == "Home" && query.isNotBlank()) && (category == "All" || category == "Earning")) websites.filter { website -> listOf(website.name, website.benefit, "Earning website").any { value -> value.contains(query, ignoreCase = true) } } else emptyList()

    // The Box lets HubDrawer, added last, draw over the whole Scaffold.
    Box(Modifier.fillMaxSize()) {
    // imePadding lifts the content above the keyboard. The zero content insets mean innerPadding
    // comes only from the two bars.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .imePadding(),
        topBar = {
            Row(
                Modifier
                    .then(if (menu) Modifier.clearAndSetSemantics {} else Modifier)
                    .fillMaxWidth()
                    .background(Background)
                    .statusBarsPadding()
                    .heightIn(min = 54.dp)
                    .padding(horizontal = ScreenPadding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (detail != null) {
                    // Hides the keyboard before leaving the detail view.
                    IconButton(onClick = { keyboardController?.hide(); onBack() }) { HubGlyph("←") }
                } else {
                    Image(
                        painterResource(R.drawable.hub_mark),
                        null,
                        modifier = Modifier.size(44.dp),
                    )
                }
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Row(verticalAlignment = Alignment.Top) {
                        Text("Premium ", fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                        Text("Hub", color = Accent, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                    }
                    Text(
                        if (detail != null) "APP DETAILS" else "YOUR ANDROID COLLECTION",
                        color = Secondary,
                        fontSize = 9.sp,
                        letterSpacing = 1.sp,
                        lineHeight = 14.sp,
                    )
                }
                // The search shortcut appears only in the detail view, where the search field is
                // not in the list.
                if (detail != null) IconButton(onClick = { onNavigate("Search") }) { HubGlyph("⌕") }
                // Clears focus and hides the keyboard first, so the keyboard does not stay open
                // over the menu page.
                IconButton(
                    onClick = { focusManager.clearFocus(); keyboardController?.hide(); onNavigate("More") },
                    modifier = Modifier.background(Surface, RoundedCornerShape(14.dp)).border(1.dp, Line, RoundedCornerShape(14.dp)),
                ) {
                    HubGlyph("☰")
                }
            }
        },
        bottomBar = {
            if (!imeVisible || menu) Box(
                Modifier.onSizeChanged { bottomBarHeightDp = with(density) { it.height.toDp() } },
            ) {
                // While the menu is open, the "More" tab is highlighted. The second flag is true
                // only for a detail view with the menu closed. Every tab press dismisses the menu,
                // then hides the keyboard, then navigates.
                HubBottomBar(if (menu) "More" else page, !menu && detail != null) { next -> onDismissMenu(); keyboardController?.hide(); onNavigate(next) }
            }
        },
        containerColor = Background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .then(if (menu) Modifier.clearAndSetSemantics {} else Modifier)
                .fillMaxSize()
                .padding(innerPadding),
            state = listState,
            contentPadding = PaddingValues(start = ScreenPadding, top = 8.dp, end = ScreenPadding, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(if (homeLayout) 10.dp else 12.dp),
        ) {
            if (detail != null) {
                item { DetailHeader(detail) }
                // If the app has an official publisher URL, a link panel replaces the download
                // panel. Otherwise DetailDownload gets this app's plan and state plus three
                // actions bound to it.
                val officialUrl = officialPublisherUrl(detail)
                if (officialUrl != null) item {
                    HubPanel {
                        Text("Visit the publisher", style = MaterialTheme.typography.titleMedium)
                        Text("Opens YouTube's official website. Subscriptions and purchases are handled by the publisher.", color = Secondary)
                        Button(onClick = { onOpen(officialUrl) }) {
                            HubGlyph("↗")
                            Spacer(Modifier.width(8.dp))
                            Text("Open official YouTube", fontWeight = FontWeight.SemiBold)
                        }
                    }
                } else item {
                    DetailDownload(downloadPlan(detail), downloadState(detail), { onDownload(detail) }, { onInstall(detail) }, { onCancelDownload(detail) })
                }
                item {
                    HubPanel {
                        SectionTitle("App information")
                        MetadataRow("Category", detail.category, R.drawable.ic_grid)
                        HorizontalDivider(color = Line.copy(alpha = 0.7f))
                        // The version row and its divider appear only when shownVersion is
                        // non-blank, and the size row only when a size is given.
                        if (shownVersion(detail).isNotBlank()) {
                            MetadataRow("Version", shownVersion(detail), R.drawable.ic_version)
                            HorizontalDivider(color = Line.copy(alpha = 0.7f))
                        }
                        if (detail.size.isNotBlank()) MetadataRow("File size", detail.size, R.drawable.ic_file)
                    }
                }
                if (detail.description.isNotBlank()) item { HubPanel { SectionTitle("About this app"); Text(detail.description, color = Secondary, style = MaterialTheme.typography.bodyMedium) } }
                item { CommunityCard(onTelegram = onTelegram, onShare = onShare) }
            } else {
                // In every non-detail view, the search field is the first item. onClear here only
                // drops focus and hides the keyboard.
                item { HubSearch(query, onQuery, searchFocus, onClear = { focusManager.clearFocus(); keyboardController?.hide() }) }
                // Home with a blank query shows a hero, categories, the latest apps and every
                // loaded website without filtering.
                if (page == "Home" && query.isBlank()) {
                    item { HomeHero { keyboardController?.hide(); onNavigate("Latest") } }
                    item {
                        HomeSection("Categories", "Find your kind of app") { onNavigate("Categories") }
                    }
                    item {
                        HomeCategories(apps, websites.size) { selected -> keyboardController?.hide(); onCategory(selected) }
                    }
                    item {
                        HomeSection("Latest apps", "From your collection") { onNavigate("Latest") }
                    }
                    // The "featured-" and "website-" prefixes keep app and website ids from
                    // colliding. A LazyColumn fails on duplicate keys.
                    items(featuredCatalog.size, key = { "featured-${featuredCatalog[it].id}" }) { index ->
                        FeaturedItem(
                            item = featuredCatalog[index],
                            downloadUrl = downloadUrl(featuredCatalog[index]),
                            keyboardController = keyboardController,
                            onDetails = onDetails,
                            onOpen = onOpen,
                            onDownload = onDownload,
                            onShare = onShare,
                        )
                    }
                    items(websites.size, key = { "website-${websites[it].id}" }) { index ->
                        WebsiteItem(
                            item = websites[index],
                            onOpen = onOpen,
                            onShare = onShareWebsite,
                        )
                    }
                }
                // This branch runs only when page is "Categories", so actionLabel always evaluates
                // to null here.
                if (page == "Categories" && query.isBlank()) {
                    item {
                        SectionHeading(
                            title = "Categories",
                            subtitle = "Find your kind of app",
                            actionLabel = if (page == "Home") "View all" else null,
                            onAction = { onNavigate("Categories") },
                        )
                    }
                    item {
                        HomeCategories(apps, websites.size) { selected -> keyboardController?.hide(); onCategory(selected) }
                    }
                }
                // The heading shows everywhere except Home with a blank query. A selected category
                // becomes the title. The subtitle counts apps plus sites: 1 app and 0 sites in
                // "Tools" gives "1 result in this category", and 3 apps with 2 sites under All
                // gives "5 results to explore".
                if (page != "Home" || query.isNotBlank()) item {
                    SectionHeading(
                        title = when {
                            category != "All" -> category
                            page == "Home" || page == "Latest" -> "Latest apps"
                            else -> "Your catalog"
                        },
                        subtitle = "${featuredCatalog.size + earningMatches.size} ${if (featuredCatalog.size + earningMatches.size == 1) "result" else "results"}${if (category != "All") " in this category" else " to explore"}",
                        actionLabel = if (category != "All") "View All" else null,
                        onAction = onReset,
                    )
                }
                // Shows when nothing matched. On Home with a blank query it shows only if no
                // websites loaded, because the sites fill the page there. The first flag is true
                // when a query or category filter is active.
                if (featuredCatalog.isEmpty() && earningMatches.isEmpty() && (page != "Home" || query.isNotBlank() || websites.isEmpty())) item {
                    EmptyCard(query.isNotBlank() || category != "All", busy, refreshFailed, onReset)
                }
                // Plain result rows appear exactly when the heading does. Their unprefixed id keys
                // stay distinct from the prefixed featured and website keys.
                if (page != "Home" || query.isNotBlank()) items(featuredCatalog.size, key = { featuredCatalog[it].id }) { index ->
                    CatalogItem(
                        item = featuredCatalog[index],
                        keyboardController = keyboardController,
                        onDetails = onDetails,
                    )
                }
                // earningMatches is empty unless the conditions on the filter line hold, so Home
                // with a blank query adds nothing here.
                items(earningMatches.size, key = { "search-website-${earningMatches[it].id}" }) { index ->
                    SearchWebsiteItem(earningMatches[index], onOpen, onShareWebsite)
                }
                // The community card ends the list only on Home and Latest.
                if (page == "Home" || page == "Latest") item { CommunityCard(onTelegram = onTelegram, onShare = onShare) }
            }
        }
    }
        // Composed after the Scaffold, so it stacks on top. It receives the menu flag, the current
        // page and the measured bar height.
        HubDrawer(menu, page, bottomBarHeightDp, onDismissMenu, onNavigate, onTelegram, onShare, canManageNotifications)
    }
}
