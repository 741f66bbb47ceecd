/*
 * Supplies home-screen pieces: a 20 dp close glyph for clearing a search, a cyan "View all" label
 * followed by an arrow, and a purple share row that pairs an icon with text. The first and last
 * are composableLambdaInstance entries, built once when the object is first accessed. viewAllLabel
 * is an ordinary lambda held in the same object. Every icon is drawn through Glyph with a drawable
 * resource id.
 */
package com.lorvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * This object follows the same pattern: stateless content held in shared instances, each keyed by
 * the integer passed as its first argument, except the RowScope entry below.
 */
internal object ComposableSingletonsHomeComponentsKt {
    val clearSearchIcon: @Composable () -> Unit = composableLambdaInstance(
        -1455489663, false
    ) @Composable {
        // Only this glyph passes a description, and it passes no tint; the arrow and share glyphs
        // below pass a tint and no description.
        Glyph(
            icon = R.drawable.ic_close,
            modifier = Modifier.size(20.dp),
            description = "Clear search"
        )
    } as @Composable () -> Unit

    // A plain lambda: Kotlin's cast to a RowScope lambda checks the arity, and a ComposableLambda
    // reports 2, not the 3 this one takes.
    val viewAllLabel: @Composable RowScope.() -> Unit = {
        Text(text = "View all", color = HomeCyan, fontSize = 12.sp)
        Spacer(modifier = Modifier.width(7.dp))
        Glyph(
            icon = R.drawable.ic_arrow,
            modifier = Modifier.size(18.dp),
            tint = HomeCyan
        )
    }

    /**
     * This entry builds its own Row instead of extending RowScope, so it fits a slot with no
     * receiver and sets its own height, padding and spacing.
     */
    val shareLabel: @Composable () -> Unit = composableLambdaInstance(
        -778143713, false
    ) @Composable {
        // Padding comes after heightIn in the chain, so the minimum applies to the padded size.
        // For instance, a 20 sp text line plus 12 dp above and below gives about 44, and the row
        // is raised to MinimumTouchTarget if that is larger. spacedBy keeps 10 dp between icon and
        // text and centers the pair when the row is wider than both.
        Row(
            modifier = Modifier
                .heightIn(min = MinimumTouchTarget)
                .padding(horizontal = 10.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(
                space = 10.dp,
                alignment = Alignment.CenterHorizontally
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Glyph(
                icon = R.drawable.ic_share,
                modifier = Modifier.size(19.dp),
                tint = HomePurple
            )
            // letterSpacing and lineHeight are set explicitly here, so this text does not take
            // those two values from the surrounding text style.
            Text(
                text = "Share",
                color = HomePurple,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.sp,
                lineHeight = 20.sp
            )
        }
    } as @Composable () -> Unit
}
