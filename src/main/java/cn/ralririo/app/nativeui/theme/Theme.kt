/*
 * Wraps content in a Material theme built from a theme preference. The preference's themeId
 * resolves to a spec and palette, and its appearanceStyle resolves to a chrome style. The palette
 * is mapped onto a dark or light Material colour scheme, and the host window's system bars are
 * recoloured to match. Spec, palette, appearance style and chrome style are then exposed as
 * composition locals around MaterialTheme.
 */
package cn.ralririo.app.nativeui.theme

import android.app.Activity
import android.graphics.Color as AndroidColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * The default preference sets only themeId, so its other fields take whatever defaults
 * RalriRioUiPreference declares.
 */
@Composable
fun RalriRioTheme(
    themePreference: RalriRioUiPreference = RalriRioUiPreference(themeId = RalriRioThemeId.Magazine),
    content: @Composable () -> Unit,
) {
    val themeSpec = ralriRioThemeSpec(themePreference.themeId)
    val palette = themeSpec.palette
    val chromeStyle = ralriRioChromeStyle(themePreference.appearanceStyle)
    // Only isDark picks the builder. Both branches map the palette fields the same way and differ
    // only in the on-colours over the three accents. Colour roles that are not passed keep the
    // builder's defaults.
    val materialColors = if (palette.isDark) {
        darkColorScheme(
            primary = palette.accentPrimary,
            onPrimary = Color(0xFF140F0D),
            primaryContainer = palette.surfaceSoft,
            onPrimaryContainer = palette.textPrimary,
            secondary = palette.accentSecondary,
            onSecondary = Color(0xFF140F0D),
            secondaryContainer = palette.surfacePop,
            onSecondaryContainer = palette.textPrimary,
            tertiary = palette.accentTertiary,
            onTertiary = Color(0xFF140F0D),
            background = palette.backgroundPrimary,
            onBackground = palette.textPrimary,
            surface = palette.surfaceCard,
            onSurface = palette.textPrimary,
            surfaceVariant = palette.surfaceSoft,
            onSurfaceVariant = palette.textMuted,
            outline = palette.borderSubtle,
            outlineVariant = palette.backgroundTertiary,
        )
    } else {
        lightColorScheme(
            primary = palette.accentPrimary,
            onPrimary = Color.White,
            primaryContainer = palette.surfaceSoft,
            onPrimaryContainer = palette.textPrimary,
            secondary = palette.accentSecondary,
            onSecondary = Color.White,
            secondaryContainer = palette.surfacePop,
            onSecondaryContainer = palette.textPrimary,
            tertiary = palette.accentTertiary,
            onTertiary = Color.White,
            background = palette.backgroundPrimary,
            onBackground = palette.textPrimary,
            surface = palette.surfaceCard,
            onSurface = palette.textPrimary,
            surfaceVariant = palette.surfaceSoft,
            onSurfaceVariant = palette.textMuted,
            outline = palette.borderSubtle,
            outlineVariant = palette.backgroundTertiary,
        )
    }

    val view = LocalView.current
    if (!view.isInEditMode) {
        // Match the system bars to the active palette.
        SideEffect {
            // SideEffect runs after every successful composition, so switching palettes recolours
            // the bars. The cast yields null when the view's context is not itself an Activity,
            // and the effect then does nothing.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            window.statusBarColor = AndroidColor.TRANSPARENT
            window.navigationBarColor = materialColors.surface.toArgb()
            // A light appearance gives dark bar icons, which light palettes need in order to stay
            // readable.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !palette.isDark
            WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars = !palette.isDark
        }
    }

    // These locals sit outside MaterialTheme, so content can read the app's own spec, palette and
    // styles alongside the Material values.
    CompositionLocalProvider(
        LocalRalriRioThemeSpec provides themeSpec,
        LocalRalriRioVisualPalette provides palette,
        LocalRalriRioAppearanceStyle provides themePreference.appearanceStyle,
        LocalRalriRioChromeStyle provides chromeStyle,
    ) {
        MaterialTheme(
            colorScheme = materialColors,
            shapes = RalriRioShapes,
            typography = RalriRioTypography,
            content = content,
        )
    }
}
