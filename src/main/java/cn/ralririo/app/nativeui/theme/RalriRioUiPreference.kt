/*
 * Pairs a chosen theme with an appearance style, defaulting to Dimensional.
 */
package cn.ralririo.app.nativeui.theme

data class RalriRioUiPreference(
    val themeId: RalriRioThemeId,
    val appearanceStyle: RalriRioAppearanceStyle = RalriRioAppearanceStyle.Dimensional
)
