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

/**
 * Hoisted like the button contents, so the same instance is reused across compositions.
 */
private val closeMenuIconContent: @Composable () -> Unit = { Glyph(R.drawable.ic_close, Modifier.size(24.dp), "Close menu", Ink) }
/**
 * The Column's weight 1f takes the width left after the 34dp crown, the 18dp chevron and two 12dp
 * gaps, which pushes the chevron to the far end. The null description leaves the crown decorative
 * for accessibility.
 */
private val drawerHeaderContent: @Composable () -> Unit = { Row(Modifier.background(Brush.linearGradient(listOf(Color(0xFF52118C), Color(0xFF1A1647), Color(0xFF07152A)))).fillMaxWidth().padding(horizontal = 14.dp, vertical = 18.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) { Image(painterResource(R.drawable.ic_crown), null, Modifier.size(34.dp)) ; Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) { Text("Premium Hub", fontSize = 16.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.sp) ; Text("Discover, Download, Enjoy", color = Color(0xFFC7BAED), fontSize = 11.sp, lineHeight = 16.sp, letterSpacing = 0.sp) } ; Glyph(R.drawable.ic_chevron, Modifier.size(18.dp)) } }
