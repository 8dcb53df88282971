/*
 * Names shared theme colors by reading single slots from RalriRioVisualTokens. Every value comes
 * from the light palette except RalriRioInkSoft and RalriRioAccentSoft, which read the dark one.
 * RalriRioCream and RalriRioSoftSurface share surfaceSoft, and RalriRioCreamDeep and
 * RalriRioCardPop share surfacePop.
 */
package cn.ralririo.app.nativeui.theme

val RalriRioInk = RalriRioVisualTokens.lightPalette.textPrimary
val RalriRioInkSoft = RalriRioVisualTokens.darkPalette.surfaceSoft
val RalriRioCream = RalriRioVisualTokens.lightPalette.surfaceSoft
val RalriRioCreamDeep = RalriRioVisualTokens.lightPalette.surfacePop
val RalriRioAccent = RalriRioVisualTokens.lightPalette.accentPrimary
val RalriRioAccentSoft = RalriRioVisualTokens.darkPalette.accentPrimary
val RalriRioAccentSecondary = RalriRioVisualTokens.lightPalette.accentSecondary
val RalriRioLine = RalriRioVisualTokens.lightPalette.borderSubtle
val RalriRioMuted = RalriRioVisualTokens.lightPalette.textMuted
val RalriRioCard = RalriRioVisualTokens.lightPalette.surfaceCard
val RalriRioCardPop = RalriRioVisualTokens.lightPalette.surfacePop
val RalriRioSoftSurface = RalriRioVisualTokens.lightPalette.surfaceSoft
