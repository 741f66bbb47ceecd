/*
 * Builds the hub's slide-in navigation menu and decides which administrator destinations it lists.
 * HubDrawer stacks a fading scrim and a sliding panel in one box that ends above the bottom bar,
 * and both animate on the same open flag. The scrim, the close button and every row call dismiss.
 * Each row calls dismiss before its own action, so the drawer starts closing before navigate or
 * the other callbacks run. DrawerRow draws each list row, and adminDestinationVisible filters the
 * main list.
 */
package com.lorvabex.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.unit.Dp

private val closeMenuIconContent: @Composable () -> Unit = { Glyph(R.drawable.ic_close, Modifier.size(24.dp), "Close menu", Ink) }
private val drawerHeaderContent: @Composable () -> Unit = { Row(Modifier.background(Brush.linearGradient(listOf(Color(0xFF52118C), Color(0xFF1A1647), Color(0xFF07152A)))).fillMaxWidth().padding(horizontal = 14.dp, vertical = 18.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) { Image(painterResource(R.drawable.ic_crown), null, Modifier.size(34.dp)) ; Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) { Text("Premium Hub", fontSize = 16.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.sp) ; Text("Discover, Download, Enjoy", color = Color(0xFFC7BAED), fontSize = 11.sp, lineHeight = 16.sp, letterSpacing = 0.sp) } ; Glyph(R.drawable.ic_chevron, Modifier.size(18.dp)) } }

/**
 * The administrator destinations stay hidden without administrator rights: Notifications needs a
 * notification administrator, the catalog tools need cloud administration. Everything else shows.
 */
fun adminDestinationVisible(destination: String, canUseCloudAdmin: Boolean, notificationAdmin: Boolean): Boolean = when (destination) {
    "Notifications" -> notificationAdmin
    "Catalog Manager", "Delete apps & websites" -> canUseCloudAdmin
    else -> true
}

// Navigation drawer that slides in from the end edge above the bottom bar, with a dimmed scrim behind it.
@Composable
fun HubDrawer(
    open: Boolean,
    page: String,
    bottomBarHeight: Dp,
    dismiss: () -> Unit,
    navigate: (String) -> Unit,
    telegram: () -> Unit,
    share: () -> Unit,
    canManageNotifications: Boolean
) = CompositionLocalProvider(LocalContentColor provides Ink) {
    // Bottom padding equal to bottomBarHeight keeps the scrim and the panel clear of the bottom
    // bar, so the bar stays visible and tappable. Only top and side safe-drawing insets are
    // applied. maxWidth is measured inside this padding: a 400dp box gives a 344dp panel, and a
    // 600dp box gives 516dp, capped to 360dp.
    BoxWithConstraints(Modifier.fillMaxSize().padding(bottom = bottomBarHeight).windowInsetsPadding(
        WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal)
    )) {
        // The panel takes 86% of the available width, capped at 360dp on wide screens.
        val drawerWidth = minOf(maxWidth * 0.86f, 360.dp)
        // The scrim only fades, in over 240ms and out over 180ms. It is composed before the panel,
        // so it lies beneath it, and any tap outside the panel lands on the scrim and calls
        // dismiss.
        AnimatedVisibility(
            visible = open,
            enter = fadeIn(tween(240)),
            exit = fadeOut(tween(180))
        ) {
            // The scrim carries a content description and a click label, so accessibility services
            // present it as an action that closes the menu. Black at 0.48 alpha dims the page
            // behind it.
            Box(
                Modifier.fillMaxSize().background(Color.Black.copy(alpha = .48f))
                .semantics { contentDescription = "Dismiss menu" }
                .clickable(
                    onClickLabel = "Close navigation drawer",
                    onClick = dismiss
                )
            )
        }
        // Aligned to the vertical centre of the end edge. The slide offset is the panel's own full
        // width, so it enters from fully outside the box over 300ms and leaves the same way over
        // 240ms, fading at the same time.
        AnimatedVisibility(
            visible = open,
            modifier = Modifier.align(Alignment.CenterEnd),
            enter = slideInHorizontally(tween(300)) { it } + fadeIn(tween(160)),
            exit = slideOutHorizontally(tween(240)) { it } + fadeOut(tween(200))
        ) {
            // Only the start corners are rounded, because the end side meets the box edge. The
            // same shape serves clip and border, so the rim follows the curve.
            val panelShape = RoundedCornerShape(topStart = 26.dp, bottomStart = 26.dp)
            // fillMaxHeight fills a box that already excludes the bottom bar. clip precedes
            // background, so the gradient is cut to panelShape.
            Column(
                Modifier.width(drawerWidth).fillMaxHeight()
                .clip(panelShape)
                .background(Brush.linearGradient(listOf(Color(0xFF0A1940), Color(0xFF021021), Color(0xFF010B18))))
                // A thin rim outlines the panel against the page.
                .border(1.dp, Color(0xFF1E395A), panelShape)
                .semantics {
                    // The drawer is its own traversal group so focus moves through its controls together.
                    paneTitle = "Navigation menu"
                    isTraversalGroup = true
                }
                // The whole panel scrolls, so the lower items stay reachable on short windows.
                .verticalScroll(rememberScrollState()).padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
            // Header: logo with the close button, then the wordmark and tagline.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The weighted spacer pushes the close button to the end. Top alignment lines its
                // top up with the 66dp mark.
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    Image(painterResource(R.drawable.hub_mark), null, Modifier.size(66.dp))
                    Spacer(Modifier.weight(1f))
                    // Sized to exactly MinimumTouchTarget with a 14dp-cornered Line outline. It
                    // calls dismiss directly, as the scrim does.
                    IconButton(
                        onClick = dismiss,
                        modifier = Modifier.size(MinimumTouchTarget).border(1.dp, Line, RoundedCornerShape(14.dp))
                    ) { HubIcon(R.drawable.ic_close, null, Modifier.size(28.dp)) }
                }
                // The wordmark is two Text pieces in one Row, so that "Hub" alone takes Accent.
                // The trailing space inside "Premium " provides the gap between them.
                Row {
                    Text("Premium ", fontSize = 25.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-.5).sp)
                    Text("Hub", color = Accent, fontSize = 25.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-.5).sp)
                }
                Text(
                    "A home for your Android apps",
                    color = Color(0xFFB9CFE8),
                    fontSize = 13.sp,
                    letterSpacing = 0.sp,
                    lineHeight = 19.sp
                )
            }
            // Navigation list, filtered by adminDestinationVisible.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Built and filtered on every composition. Because canUseCloudAdmin is passed as
                // false, "Catalog Manager" and "Delete apps & websites" are dropped, and
                // "Notifications" stays only when canManageNotifications is true. A notification
                // administrator therefore sees six rows, and anyone else sees five.
                listOf(
                    "Home" to R.drawable.ic_home,
                    "Categories" to R.drawable.ic_grid,
                    "Latest" to R.drawable.ic_clock,
                    "Search" to R.drawable.ic_search,
                    "Earning" to R.drawable.ic_earning,
                    "Notifications" to R.drawable.ic_notifications,
                    "Catalog Manager" to R.drawable.ic_grid,
                    "Delete apps & websites" to R.drawable.ic_grid
                ).filter { (label, _) -> adminDestinationVisible(label, canUseCloudAdmin = false, notificationAdmin = canManageNotifications) }.forEach { (item, icon) ->
                    // The "Latest" entry is shown as "Latest apps"; the selected state compares the page with the route name.
                    val shown = if (item == "Latest") "Latest apps" else item
                    // A tap closes the drawer first and then reports the route name, so navigate
                    // receives "Latest" and not "Latest apps". When page names a route outside
                    // this list, such as "Support", no row is highlighted.
                    DrawerRow(shown, icon, page == item) { dismiss(); navigate(item) }
                }
            }
            HorizontalDivider(color = Line)
            // Resources & preferences.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // These rows never show as selected, because active keeps its default of false.
                // Telegram and Share call their own callbacks, while the two rows between them
                // navigate to fixed route names.
                DrawerRow("Telegram Channel", R.drawable.ic_telegram) { dismiss(); telegram() }
                DrawerRow("Help & Support", R.drawable.ic_support) { dismiss(); navigate("Support") }
                // Uses the same ic_support glyph as Help & Support.
                DrawerRow("Privacy & About", R.drawable.ic_support) { dismiss(); navigate("Privacy & About") }
                DrawerRow("Share Premium Hub", R.drawable.ic_share) { dismiss(); share() }
            }
            HorizontalDivider(color = Line)
            // Uses Surface's clickable overload, so the card is one focusable control. Its
            // contentDescription gives the whole card a spoken label. It navigates to "Latest",
            // the same route as the Latest apps row.
            Surface(
                onClick = {
                    dismiss()
                    navigate("Latest")
                },
                modifier = Modifier.semantics {
                    contentDescription = "Explore Premium Hub catalog"
                },
                shape = RoundedCornerShape(17.dp),
                color = Color.Transparent,
                border = BorderStroke(1.dp, Color(0xFF6230B2))
            ) {
                // The gradient is painted on the Row using the Surface's 17dp corners over a
                // transparent Surface colour, so the fill and the 1dp border share their outline.
                Row(
                    Modifier.fillMaxWidth()
                        .heightIn(min = 72.dp)
                        .background(
                            Brush.linearGradient(listOf(Color(0xFF0E332B), Color(0xFF0B2924))),
                            RoundedCornerShape(17.dp)
                        )
                        .padding(horizontal = 17.dp, vertical = 13.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        Modifier.size(42.dp).background(Color(0xFF205745), CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Glyph(
                            R.drawable.ic_globe,
                            Modifier.size(23.dp),
                            tint = Color(0xFF58D6AA)
                        )
                    }
                    // The text column takes the spare width, which keeps the chevron at the end of
                    // the card.
                    Column(Modifier.weight(1f)) {
                        Text(
                            "Explore the Hub",
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            "Browse apps and websites",
                            color = Secondary,
                            fontSize = 12.sp,
                            lineHeight = 17.sp
                        )
                    }
                    Glyph(
                        R.drawable.ic_chevron,
                        Modifier.size(23.dp)
                    )
                }
            }
            // Static row: the theme is always dark.
            Row(
                Modifier.fillMaxWidth().background(Color(0xFF0B2036), RoundedCornerShape(16.dp))
                    .padding(14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically
            ) {
                Glyph(R.drawable.ic_moon, Modifier.size(25.dp), tint = Color(0xFFD9E9FF))
                Column {
                    Text("Dark Mode", fontSize = 14.sp, fontWeight = FontWeight.Medium, letterSpacing = 0.sp)
                    Text("Always on", color = Secondary, fontSize = 12.sp, letterSpacing = 0.sp, lineHeight = 18.sp)
                }
            }
            }
        }
    }
}

/**
 * One list row of the drawer. active switches the border, the gradient fill and the chevron tint
 * together, and also sets Surface's selected state. active defaults to false, so only the main
 * navigation list ever passes a selection.
 */
@Composable
private fun DrawerRow(
    label: String,
    icon: Int,
    active: Boolean = false,
    action: () -> Unit
) {
    val rowShape = RoundedCornerShape(14.dp)
    // A transparent colour lets the row's own gradient show through. The Accent border is drawn
    // only when active and follows rowShape. Role.Tab is set through semantics, because this
    // overload is given no role.
    Surface(
        selected = active,
        onClick = action,
        modifier = Modifier.semantics {
            role = Role.Tab
        },
        shape = rowShape,
        color = Color.Transparent,
        contentColor = Ink,
        border = if (active) BorderStroke(1.dp, Accent) else null
    ) {
        // When inactive, the brush runs from transparent to transparent, so both states pass a
        // Brush to the same background call and nothing visible is painted. The background comes
        // before heightIn and padding, so it covers the whole padded row of at least 52dp, and the
        // Surface clips it to rowShape.
        Row(Modifier.fillMaxWidth()
            .background(
                if (active) Brush.horizontalGradient(listOf(Color(0xFF073454), Color(0xFF006D8D)))
                else Brush.horizontalGradient(listOf(Color.Transparent, Color.Transparent))
            ).heightIn(min = 52.dp).padding(horizontal = 14.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // An inactive "Latest apps" row gets a lighter glyph tint; the others use the accent.
            val tint = if (active) Accent else if (label == "Latest apps") Color(0xFFD3E7FC) else Accent
            Glyph(icon, Modifier.size(25.dp), tint = tint)
            // The label takes the spare width, which pushes the chevron to the end. The label's
            // colour comes from the Surface's Ink content colour.
            Text(
                label,
                modifier = Modifier.weight(1f),
                fontSize = 16.sp,
                letterSpacing = 0.sp,
                lineHeight = 22.sp
            )
            // The chevron follows the selection: Accent when active, Secondary otherwise.
            Glyph(
                R.drawable.ic_chevron,
                Modifier.size(16.dp),
                tint = if (active) Accent else Secondary
            )
        }
    }
}
