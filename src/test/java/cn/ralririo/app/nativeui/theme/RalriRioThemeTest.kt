/*
 * Checks the theme identifiers and the RalriRioTheme wrapper. Every theme id and appearance style
 * must read back from its own storage value, and unknown values must give null. A composition
 * under a classic dark, flat preference must expose the matching spec, palette, style and chrome
 * through RalriRioThemeState, and a Material color scheme built from that palette. Values are
 * captured from inside the composition into local variables and asserted once the main looper has
 * run it.
 */
package cn.ralririo.app.nativeui.theme

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RalriRioThemeTest {

    @Test
    fun storageValuesReadBackAndUnknownGivesNull() {
        // Each entry must round-trip through its storageValue.
        RalriRioThemeId.entries.forEach { assertEquals(it, RalriRioThemeId.fromStorageValue(it.storageValue)) }
        RalriRioAppearanceStyle.entries.forEach { assertEquals(it, RalriRioAppearanceStyle.fromStorageValue(it.storageValue)) }
        // Null and values unknown to the lookup give null; "Dark" and "Flat" show that the lookup
        // does not go by entry name.
        listOf(null, "ClassicLight", "Dark", "sepia").forEach { assertNull(RalriRioThemeId.fromStorageValue(it)) }
        listOf(null, "Flat", "3d").forEach { assertNull(RalriRioAppearanceStyle.fromStorageValue(it)) }
    }

    @Test
    fun themeProvidesChosenSpecPaletteAndChromeStyle() {
        var scheme: ColorScheme? = null
        var spec: RalriRioThemeSpec? = null
        var palette: RalriRioVisualPalette? = null
        var style: RalriRioAppearanceStyle? = null
        var chrome: RalriRioChromeStyle? = null
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            RalriRioTheme(RalriRioUiPreference(RalriRioThemeId.ClassicDark, RalriRioAppearanceStyle.Flat)) {
                scheme = MaterialTheme.colorScheme
                spec = RalriRioThemeState.themeSpec
                palette = RalriRioThemeState.visualPalette
                style = RalriRioThemeState.appearanceStyle
                chrome = RalriRioThemeState.chromeStyle
            }
        }
        // Idling the main looper runs the composition, so the captured variables are set before
        // the assertions read them.
        shadowOf(Looper.getMainLooper()).idle()

        // The classic dark id reuses the dark palette, so Material gets a dark scheme from it.
        val dark = RalriRioVisualTokens.darkPalette
        assertEquals(RalriRioThemeId.ClassicDark, spec!!.id)
        assertEquals("经典深色", spec!!.displayName)
        assertEquals(dark, palette)
        assertEquals(dark.backgroundPrimary, scheme!!.background)
        assertEquals(dark.accentPrimary, scheme!!.primary)
        assertEquals(RalriRioAppearanceStyle.Flat, style)
        // The chrome must equal what ralriRioChromeStyle computes for the flat style.
        assertEquals(ralriRioChromeStyle(RalriRioAppearanceStyle.Flat), chrome)
        // Flat lowers the shadows that Dimensional raises.
        val dimensional = ralriRioChromeStyle(RalriRioAppearanceStyle.Dimensional)
        assertTrue(chrome!!.cardShadowElevation < dimensional.cardShadowElevation)
    }
}
