package cn.ralririo.app.nativeui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp

/**
 * One spec per theme id. The classic ids have no palette of their own: as their descriptions say,
 * ClassicLight reuses the light palette and ClassicDark the dark one.
 */
val ralriRioThemeCatalog: List<RalriRioThemeSpec> = RalriRioThemeId.entries.map { id ->
    val palette = when (id) {
        RalriRioThemeId.Light, RalriRioThemeId.ClassicLight -> RalriRioVisualTokens.lightPalette
        RalriRioThemeId.Dark, RalriRioThemeId.ClassicDark -> RalriRioVisualTokens.darkPalette
        RalriRioThemeId.Magazine -> RalriRioVisualTokens.magazinePalette
        RalriRioThemeId.Warm -> RalriRioVisualTokens.warmPalette
        RalriRioThemeId.Ocean -> RalriRioVisualTokens.oceanPalette
        RalriRioThemeId.Earth -> RalriRioVisualTokens.earthPalette
        RalriRioThemeId.Sunset -> RalriRioVisualTokens.sunsetPalette
    }
    RalriRioThemeSpec(id = id, displayName = id.displayName, description = id.description, palette = palette)
}

fun ralriRioThemeSpec(themeId: RalriRioThemeId): RalriRioThemeSpec =
    ralriRioThemeCatalog.first { spec -> spec.id == themeId }

/**
 * Dimensional lifts cards and floating chrome with layered shadows; Flat presses them down
 * (压低阴影) so surfaces read like a printed page.
 */
fun ralriRioChromeStyle(appearanceStyle: RalriRioAppearanceStyle): RalriRioChromeStyle =
    when (appearanceStyle) {
        RalriRioAppearanceStyle.Dimensional -> RalriRioChromeStyle(
            cardShadowElevation = 4.dp,
            highlightedCardShadowElevation = 10.dp,
            floatingShadowElevation = 14.dp,
            drawerShadowElevation = 18.dp,
            modalShadowElevation = 24.dp,
            fabShadowElevation = 10.dp,
            primaryActionShadowElevation = 8.dp,
        )
        RalriRioAppearanceStyle.Flat -> RalriRioChromeStyle(
            cardShadowElevation = 0.dp,
            highlightedCardShadowElevation = 1.dp,
            floatingShadowElevation = 2.dp,
            drawerShadowElevation = 2.dp,
            modalShadowElevation = 3.dp,
            fabShadowElevation = 2.dp,
            primaryActionShadowElevation = 1.dp,
        )
    }

// Outside RalriRioTheme the locals fall back to its own defaults: Magazine, Dimensional.
val LocalRalriRioThemeSpec = staticCompositionLocalOf { ralriRioThemeSpec(RalriRioThemeId.Magazine) }
val LocalRalriRioVisualPalette = staticCompositionLocalOf { RalriRioVisualTokens.magazinePalette }
val LocalRalriRioAppearanceStyle = staticCompositionLocalOf { RalriRioAppearanceStyle.Dimensional }
val LocalRalriRioChromeStyle = staticCompositionLocalOf { ralriRioChromeStyle(RalriRioAppearanceStyle.Dimensional) }
