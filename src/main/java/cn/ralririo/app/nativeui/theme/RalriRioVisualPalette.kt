/*
 * Holds the colour roles a theme supplies. As a data class, two palettes with the same colours and
 * dark flag compare equal.
 */
package cn.ralririo.app.nativeui.theme

import androidx.compose.ui.graphics.Color

data class RalriRioVisualPalette(
    val isDark: Boolean,
    val accentPrimary: Color,
    val accentSecondary: Color,
    val accentTertiary: Color,
    val textPrimary: Color,
    val textMuted: Color,
    val textSecondary: Color,
    val backgroundPrimary: Color,
    val backgroundSecondary: Color,
    val backgroundTertiary: Color,
    val surfaceCard: Color,
    val surfaceSoft: Color,
    val surfacePop: Color,
    val borderSubtle: Color
)
