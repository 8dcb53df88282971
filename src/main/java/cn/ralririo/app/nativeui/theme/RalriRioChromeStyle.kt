/*
 * Bundles seven shadow elevations, one for each surface kind from cards to the floating action
 * button, into one value.
 */
package cn.ralririo.app.nativeui.theme

import androidx.compose.ui.unit.Dp

data class RalriRioChromeStyle(
    val cardShadowElevation: Dp,
    val highlightedCardShadowElevation: Dp,
    val floatingShadowElevation: Dp,
    val drawerShadowElevation: Dp,
    val modalShadowElevation: Dp,
    val fabShadowElevation: Dp,
    val primaryActionShadowElevation: Dp,
)
