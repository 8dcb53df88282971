/*
 * Bundles a theme id with its display text and color palette.
 */
package cn.ralririo.app.nativeui.theme

data class RalriRioThemeSpec(
    val id: RalriRioThemeId,
    val displayName: String,
    val description: String,
    val palette: RalriRioVisualPalette,
)
