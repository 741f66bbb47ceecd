/*
 * Holds ready-made composable pieces for the earning screen: a back icon, a "View app" label and a
 * gradient bar inviting the user to open the Telegram channel. None of them keeps state or handles
 * clicks, so callers wrap them in whatever clickable component they need, in any order.
 */
package com.lorvabex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * As an object, its lambdas are created once on first access and every call site reuses the same
 * instances across recompositions.
 */
object ComposableSingletonsEarningScreenKt {
    // Back icon of the earning screen's top bar.
    internal val backFromEarningIcon: @Composable () -> Unit = {
        Glyph(
            R.drawable.ic_back,
            description = "Back from Earning",
            tint               = Ink,
        )
    }

    /**
     * The RowScope receiver lets this fill the content slot of a Row-based component such as a
     * Material button; it uses no RowScope members itself.
     */
    internal val viewAppLabel: @Composable RowScope.() -> Unit = {
        Text("View app")
    }

    // Gradient bar that invites the user to open the Telegram channel.
    internal val openTelegramChannelBar: @Composable () -> Unit = {
        Row(
            modifier = Modifier
                .background(
                    Brush.horizontalGradient(
                        listOf(Color(0xFF00E3EF), Color(0xFF00AFF5)),
                    ),
                )
                .heightIn(min = 56.dp)
                .padding(horizontal = 16.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
            verticalAlignment     = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text all width left after the 22dp arrow and 10dp gap, so
            // TextAlign.Center centres it in that span, not the whole bar; at normal font scale,
            // 16dp top and bottom padding plus the 21sp line is about 53dp, so the 56dp minimum
            // height sets the bar height.
            Text(
                text          = "Open Telegram Channel",
                modifier      = Modifier.weight(1f),
                color         = Background,
                fontSize      = 15.sp,
                fontWeight    = FontWeight.SemiBold,
                letterSpacing = 0.sp,
                textAlign     = TextAlign.Center,
                lineHeight    = 21.sp,
            )
            // The fixed 22dp size is what the weighted text subtracts from the row width; unlike
            // the back icon, no description is passed.
            Glyph(
                R.drawable.ic_arrow,
                modifier = Modifier.size(22.dp),
                tint     = Background,
            )
        }
    }
}
