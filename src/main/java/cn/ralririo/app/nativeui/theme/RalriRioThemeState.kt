/*
 * Gathers the active theme values in one object: each composable getter reads its composition
 * local, so the result depends on the nearest enclosing provider.
 */
package cn.ralririo.app.nativeui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object RalriRioThemeState {
    /**
     * Readable outside composition, unlike the getters below.
     */
    val catalog: List<RalriRioThemeSpec>
        get() = ralriRioThemeCatalog

    val themeSpec: RalriRioThemeSpec
        /**
         * The getter only reads a local and emits no UI.
         */
        @Composable
        @ReadOnlyComposable
        get() = LocalRalriRioThemeSpec.current

    val visualPalette: RalriRioVisualPalette
        @Composable
        @ReadOnlyComposable
        get() = LocalRalriRioVisualPalette.current

    val appearanceStyle: RalriRioAppearanceStyle
        @Composable
        @ReadOnlyComposable
        get() = LocalRalriRioAppearanceStyle.current

    val chromeStyle: RalriRioChromeStyle
        @Composable
        @ReadOnlyComposable
        get() = LocalRalriRioChromeStyle.current
}
