package com.lorvabex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Top-level values give every caller one shared lambda instance rather than a new one per
 * composition. The RowScope receiver fits a Button's content slot.
 */
private val shareLinkButtonContent: @Composable RowScope.() -> Unit = { Glyph(R.drawable.ic_share, Modifier.size(17.dp), tint = Accent); Spacer(Modifier.width(8.dp)); Text("Share link") }
private val copyLinkButtonContent: @Composable RowScope.() -> Unit = { Glyph(R.drawable.ic_copy, Modifier.size(17.dp), tint = Accent); Spacer(Modifier.width(8.dp)); Text("Copy link") }
private val joinTelegramButtonContent: @Composable RowScope.() -> Unit = { Text("Join Telegram", fontSize = 12.sp) }
/**
 * Smaller than the link buttons: a 16dp icon plus a 7dp gap, where those use 17dp plus 8dp.
 */
private val shareButtonContent: @Composable RowScope.() -> Unit = { Glyph(R.drawable.ic_share, Modifier.size(16.dp), tint = Accent); Spacer(Modifier.width(7.dp)); Text("Share", fontSize = 12.sp) }
private val resetFiltersButtonContent: @Composable RowScope.() -> Unit = { Text("Reset filters") }
