/*
 * Builds the earning screen, which lists the earning apps passed in by the caller and then the
 * websites that `earningWebsites()` loads once when the screen enters composition. Below the lists
 * it shows an illustration and a Telegram channel call to action. Every navigation and sharing
 * action goes back to the caller through the lambda parameters, so the screen keeps no navigation
 * state of its own. If loading fails, the website list stays empty and an error line appears under
 * the title instead.
 */
package com.lorvabex.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.paddingFromBaseline
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * `openWebsite` receives only the website's URL, while `shareWebsite` receives the whole
 * `EarningWebsite`, so the caller decides how to open or share it.
 */
@Composable
fun EarningScreen(back: () -> Unit, openChannel: () -> Unit, openWebsite: (String) -> Unit, shareWebsite: (EarningWebsite) -> Unit, apps: List<CatalogApp>, openApp: (CatalogApp) -> Unit) {
    // Starts empty, so no website cards render until a load succeeds; `remember` keeps the list
    // across recompositions but not after the screen leaves composition.
    var websites by remember { mutableStateOf<List<EarningWebsite>>(emptyList()) }
    // Only ever set to true here, so once the error text appears it stays until the screen is
    // recreated.
    var websiteError by remember { mutableStateOf(false) }
    // The constant `Unit` key makes the effect run once per entry into composition rather than on
    // every recomposition; any exception from `earningWebsites()` is turned into the error flag
    // instead of crashing the screen.
    LaunchedEffect(Unit) {
        runCatching { earningWebsites() }.onSuccess { websites = it }.onFailure { websiteError = true }
    }
    // `BoxWithConstraints` supplies `maxHeight`, and applying `heightIn(min = maxHeight)` after
    // `verticalScroll` makes the column at least as tall as the viewport while still scrolling
    // when the content grows longer. Each app panel and website card is preceded by a 12dp spacer,
    // and app panels always come before website cards.
    Scaffold(topBar = { Row(Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 12.dp).heightIn(min = 60.dp), Arrangement.spacedBy(8.dp), Alignment.CenterVertically) { IconButton(back, Modifier.size(MinimumTouchTarget)) { Icon(painterResource(android.R.drawable.ic_media_previous), "Back") }; Text("Earning", fontSize = 20.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-.3).sp, lineHeight = 26.sp) } }, containerColor = Background, contentWindowInsets = WindowInsets.safeDrawing) { p -> BoxWithConstraints(Modifier.fillMaxSize().padding(p)) { Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).heightIn(min = maxHeight).padding(horizontal = 24.dp, vertical = 28.dp), Arrangement.Top, Alignment.CenterHorizontally) { Text("Earning apps & websites", style = MaterialTheme.typography.titleLarge); if (websiteError) Text("Websites could not be loaded. Try again later.", color = Secondary); apps.forEach { app -> Spacer(Modifier.height(12.dp)); HubPanel { Text(shownName(app), style = MaterialTheme.typography.titleMedium); Text(app.description, color = Secondary); Button({ openApp(app) }) { Text("Open") } } }; websites.forEach { website -> Spacer(Modifier.height(12.dp)); EarningWebsiteCard(website, { openWebsite(website.url) }, { shareWebsite(website) }) }
            Spacer(Modifier.height(24.dp))
            // The box is 242dp tall, 2dp more than the 240dp glow and image stacked inside it,
            // which are both centred.
            Box(Modifier.fillMaxWidth().height(242.dp), Alignment.Center) {
                // With default centre and radius, the radial gradient fades from the tinted colour
                // in the middle to transparent at the edge of this 240dp box, forming a halo
                // behind the illustration.
                Box(
                    Modifier
                        .size(240.dp)
                        .background(
                            Brush.radialGradient(
                                listOf(Color(0x40379FFF), Color.Transparent),
                            ),
                        ),
                )
                // The null content description marks the illustration as decorative, so
                // accessibility services skip it.
                Image(
                    painterResource(R.drawable.earning_illustration),
                    null,
                    Modifier.size(240.dp))
            }
            Spacer(Modifier.height(28.dp))
            // Only "Channel" takes the `Accent` colour, and the heading semantics let
            // screen-reader users jump to this title.
            Text(
                buildAnnotatedString {
                    append("Earning ")
                    withStyle(SpanStyle(color = Accent)) { append("Channel") }
                },
                fontSize = 29.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-.6).sp,
                textAlign = TextAlign.Center,
                lineHeight = 36.sp,
                modifier = Modifier.semantics { heading() },
            )
            Spacer(Modifier.height(14.dp))
            // `widthIn(max = 360.dp)` caps the line length on wide screens while the centred text
            // still shrinks on narrow ones.
            Text("Get latest earning apps, real tricks and new updates on our Telegram channel.",
                Modifier.widthIn(max = 360.dp),
                color = Secondary,
                fontSize = 15.sp,
                letterSpacing = 0.sp,
                lineHeight = 24.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(30.dp))
            // The whole bar is one clickable surface that calls `openChannel`. Its transparent
            // colour lets the Row's gradient show, and its shape clips that gradient to rounded
            // corners. The width is min(available, 400dp): with 600dp of column width it is 400dp,
            // and with 320dp it is 320dp.
            Surface(openChannel, Modifier.fillMaxWidth().widthIn(max = 400.dp), shape = RoundedCornerShape(16.dp), color = Color.Transparent) {
                Row(
                    Modifier
                        .background(
                            Brush.horizontalGradient(
                                listOf(
                                    Color(0xFF391EA8),
                                    Color(0xFF55197A),
                                    Color(0xFF7A0D5E),
                                ),
                            ),
                        )
                        .padding(horizontal = 16.dp, vertical = 18.dp),
                    Arrangement.Center,
                    Alignment.CenterVertically,
                ) {
                    // The icon has no content description because the label next to it already
                    // names the action.
                    Image(painterResource(R.drawable.channel_send_icon), null, Modifier.size(23.dp).paddingFromBaseline(bottom = 18.dp))
                    Spacer(Modifier.width(13.dp))
                    Text("Join Telegram Channel",
                        color = Color(0xFFF3EEF7),
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 17.sp,
                        letterSpacing = 0.sp,
                        lineHeight = 24.sp,
                    )
                }
            }
        } } }
}
