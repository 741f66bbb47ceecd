/*
 * Holds the app's shared design values (colors, corner shapes, spacing and the search placeholder)
 * and the Material 3 theme that applies them. LorvaBexTheme puts the palette into a dark color
 * scheme and builds every text style through the private type helper, so content inside it reads
 * them through MaterialTheme. Glyph draws a drawable resource as a 22.dp icon tinted Secondary
 * unless told otherwise.
 */
package com.lorvabex.app

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

const val SearchPlaceholder = "Search apps, games, tools..."

val Background = Color(0xFF020F1B)
val Surface = Color(0xFF091B2D)
val Raised = Color(0xFF10273B)
val Line = Color(0xFF243446)
val Accent = Color(0xFF00DDF0)
val ActionBlue = Color(0xFF267DFF)
val Ink = Color(0xFFF2F5F7)
val Secondary = Color(0xFFA8B8C8)
val Muted = Color(0xFF7E94AA)
val PanelShape = RoundedCornerShape(22.dp)
val AppCardShape = RoundedCornerShape(18.dp)
val ControlShape = RoundedCornerShape(12.dp)
val ScreenPadding = 16.dp
/**
 * The minimum size for tappable controls; nothing in this file applies it on its own.
 */
val MinimumTouchTarget = 48.dp

@Composable
fun LorvaBexTheme(content: @Composable () -> Unit) {
    // Color roles not set here, such as secondary or error, keep the darkColorScheme defaults.
    // Surface and surfaceContainer both map to Surface, so plain surfaces and containers look the
    // same.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Accent,
            onPrimary = Background,
            background = Background,
            onBackground = Ink,
            surface = Surface,
            onSurface = Ink,
            onSurfaceVariant = Secondary,
            outline = Line,
            surfaceContainer = Surface,
            surfaceContainerHigh = Raised,
        ),
        typography = Typography(
            headlineMedium = type(28, 33, FontWeight.SemiBold, -0.8),
            titleLarge = type(22, 28, FontWeight.SemiBold, -0.4),
            titleMedium = type(16, 22, FontWeight.SemiBold, -0.2),
            titleSmall = type(14, 20, FontWeight.Medium),
            bodyMedium = type(14, 21),
            bodySmall = type(12, 18),
            labelLarge = type(13, 18, FontWeight.SemiBold),
            labelMedium = type(11, 16, FontWeight.Medium, 0.1),
            labelSmall = type(10, 14, FontWeight.Medium, 1.1),
        ),
        content = content,
    )
}

/**
 * Builds a sans-serif style from whole sp values. For example, type(28, 33, SemiBold, -0.8) gives
 * 28sp text on 33sp lines, tightened by 0.8sp. An omitted weight becomes Normal and omitted
 * spacing becomes 0.
 */
private fun type(
    size: Int,
    lineHeight: Int,
    weight: FontWeight = FontWeight.Normal,
    letterSpacing: Double = 0.0,
) = TextStyle(
    fontSize = size.sp,
    fontWeight = weight,
    fontFamily = FontFamily.SansSerif,
    letterSpacing = letterSpacing.sp,
    lineHeight = lineHeight.sp,
)

/**
 * icon is a drawable resource id. A null description marks the icon as decorative, so
 * accessibility services skip it.
 */
@Composable
fun Glyph(
    icon: Int,
    modifier: Modifier = Modifier,
    description: String? = null,
    tint: Color = Secondary,
) {
    Icon(
        painter = painterResource(icon),
        contentDescription = description,
        modifier = modifier.size(22.dp),
        tint = tint,
    )
}
