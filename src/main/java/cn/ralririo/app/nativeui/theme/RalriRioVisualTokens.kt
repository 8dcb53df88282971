/*
 * Holds the app's fixed design values: seven colour palettes, each a RalriRioVisualPalette of
 * three backgrounds, three surfaces, three accents, three text tones and a border, plus three
 * corner radii. RalriRioTheme reads one palette through its theme spec and maps every palette
 * field onto a Material colour scheme, while the radii feed RalriRioShapes. All values are vals on
 * a singleton object, so they are built once and shared by every caller.
 */
package cn.ralririo.app.nativeui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object RalriRioVisualTokens {
    /**
     * isDark decides whether RalriRioTheme builds a dark or light Material scheme and which tone
     * the system bar icons take.
     */
    val lightPalette = RalriRioVisualPalette(
        isDark = false,
        backgroundPrimary = Color(0xFFF6F2EC),
        backgroundSecondary = Color(0xFFEFE9E1),
        backgroundTertiary = Color(0xFFE4DBD0),
        surfaceCard = Color(0xFFFBF8F3),
        surfaceSoft = Color(0xFFECE2D8),
        surfacePop = Color(0xFFFDFBF7),
        accentPrimary = Color(0xFFAD726B),
        accentSecondary = Color(0xFFBAA083),
        accentTertiary = Color(0xFF8D9B8B),
        textPrimary = Color(0xFF2F2A25),
        textSecondary = Color(0xFF625B52),
        textMuted = Color(0xFF8B8379),
        borderSubtle = Color(0xFFDDD3C7),
    )

    /**
     * The only palette with isDark = true, so its accents carry near-black on-colours from
     * RalriRioTheme. Surfaces reuse background tones: surfaceSoft equals backgroundTertiary and
     * surfacePop equals backgroundSecondary.
     */
    val darkPalette = RalriRioVisualPalette(
        isDark = true,
        backgroundPrimary = Color(0xFF06080B),
        backgroundSecondary = Color(0xFF0D1014),
        backgroundTertiary = Color(0xFF171C22),
        surfaceCard = Color(0xFF101419),
        surfaceSoft = Color(0xFF171C22),
        surfacePop = Color(0xFF0D1014),
        accentPrimary = Color(0xFFC38A83),
        accentSecondary = Color(0xFFC4AB8C),
        accentTertiary = Color(0xFF98A693),
        textPrimary = Color(0xFFF8F4EE),
        textSecondary = Color(0xFFE6DDD1),
        textMuted = Color(0xFFC1B6AA),
        borderSubtle = Color(0xFF2B333D),
    )

    /**
     * Magazine is the default theme when RalriRioTheme gets no preference. In every light palette,
     * white on-colours are drawn over the three accents.
     */
    val magazinePalette = RalriRioVisualPalette(
        isDark = false,
        backgroundPrimary = Color(0xFFF9F7F1),
        backgroundSecondary = Color(0xFFF3F0E8),
        backgroundTertiary = Color(0xFFE8E4DA),
        surfaceCard = Color(0xFFFFFFFF),
        surfaceSoft = Color(0xFFF3F0E8),
        surfacePop = Color(0xFFFBF8F3),
        accentPrimary = Color(0xFFC1272D),
        accentSecondary = Color(0xFF2E5090),
        accentTertiary = Color(0xFF8B7355),
        textPrimary = Color(0xFF1C1C1C),
        textSecondary = Color(0xFF4A4A4A),
        textMuted = Color(0xFF757575),
        borderSubtle = Color(0xFFD4D0C4),
    )

    /**
     * Warm, ocean, earth and sunset follow the magazine layout, in which surfaceSoft repeats
     * backgroundSecondary. Since surfaceSoft becomes primaryContainer and surfaceVariant, those
     * containers blend into secondary backgrounds, and changing one tone without the other breaks
     * that match. Warm also shares accentTertiary with magazine.
     */
    val warmPalette = RalriRioVisualPalette(
        isDark = false,
        backgroundPrimary = Color(0xFFF7F4F0),
        backgroundSecondary = Color(0xFFF0EBE3),
        backgroundTertiary = Color(0xFFE6DFD5),
        surfaceCard = Color(0xFFFFFEFB),
        surfaceSoft = Color(0xFFF0EBE3),
        surfacePop = Color(0xFFF8F5EF),
        accentPrimary = Color(0xFFA67C52),
        accentSecondary = Color(0xFFD4A574),
        accentTertiary = Color(0xFF8B7355),
        textPrimary = Color(0xFF3E3329),
        textSecondary = Color(0xFF6B5D4D),
        textMuted = Color(0xFF9A8A78),
        borderSubtle = Color(0xFFD9D0C4),
    )

    /**
     * surfaceCard is the Material surface and also the navigation bar colour. Here it is pure
     * white, as in magazine and sunset, so cards stand out only against the tinted
     * backgroundPrimary.
     */
    val oceanPalette = RalriRioVisualPalette(
        isDark = false,
        backgroundPrimary = Color(0xFFF0F7F7),
        backgroundSecondary = Color(0xFFE5F2F2),
        backgroundTertiary = Color(0xFFD9EBEB),
        surfaceCard = Color(0xFFFFFFFF),
        surfaceSoft = Color(0xFFE5F2F2),
        surfacePop = Color(0xFFF5FBFB),
        accentPrimary = Color(0xFF2E7D7B),
        accentSecondary = Color(0xFF5BA3A0),
        accentTertiary = Color(0xFF8AC4C1),
        textPrimary = Color(0xFF1A3A3A),
        textSecondary = Color(0xFF3A5A5A),
        textMuted = Color(0xFF6A8A8A),
        borderSubtle = Color(0xFFC4E0E0),
    )

    /**
     * accentPrimary, accentSecondary and accentTertiary become the Material primary, secondary and
     * tertiary colours, each drawn under white on-colours in a light palette. Any new accent
     * therefore has to stay readable beneath white text.
     */
    val earthPalette = RalriRioVisualPalette(
        isDark = false,
        backgroundPrimary = Color(0xFFF5F2ED),
        backgroundSecondary = Color(0xFFEDE8E0),
        backgroundTertiary = Color(0xFFE2DCD2),
        surfaceCard = Color(0xFFFFFEFA),
        surfaceSoft = Color(0xFFEDE8E0),
        surfacePop = Color(0xFFF7F2EA),
        accentPrimary = Color(0xFF9B7B5A),
        accentSecondary = Color(0xFF7A8B6A),
        accentTertiary = Color(0xFFC4A77D),
        textPrimary = Color(0xFF2C2418),
        textSecondary = Color(0xFF5A4D3A),
        textMuted = Color(0xFF8A7D6A),
        borderSubtle = Color(0xFFD4CCC0),
    )

    /**
     * borderSubtle becomes the Material outline and backgroundTertiary the outlineVariant, so the
     * two border roles in this palette come from different fields.
     */
    val sunsetPalette = RalriRioVisualPalette(
        isDark = false,
        backgroundPrimary = Color(0xFFFFF8F0),
        backgroundSecondary = Color(0xFFFFF0E5),
        backgroundTertiary = Color(0xFFFFE8D9),
        surfaceCard = Color(0xFFFFFFFF),
        surfaceSoft = Color(0xFFFFF0E5),
        surfacePop = Color(0xFFFFFBF6),
        accentPrimary = Color(0xFFE8785A),
        accentSecondary = Color(0xFFF4A460),
        accentTertiary = Color(0xFFCD853F),
        textPrimary = Color(0xFF2A1F1A),
        textSecondary = Color(0xFF5A4A3A),
        textMuted = Color(0xFF8A7A6A),
        borderSubtle = Color(0xFFF4D4C4),
    )

    /**
     * These feed RalriRioShapes: baseRadius is the small shape, cardRadius medium and
     * floatingIslandRadius large.
     */
    val baseRadius = 15.dp
    /**
     * The radii rise from 15 through 24 to 30 dp. Keeping that order keeps small shapes less
     * rounded than medium and large ones.
     */
    val cardRadius = 24.dp
    /**
     * RoundedCornerShape clamps each corner to half the shorter side. A large shape on an element
     * shorter than 60 dp therefore gets fully rounded ends instead of a 30 dp curve.
     */
    val floatingIslandRadius = 30.dp
}
