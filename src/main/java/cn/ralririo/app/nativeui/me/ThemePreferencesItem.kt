package cn.ralririo.app.nativeui.me

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import cn.ralririo.app.nativeui.theme.RalriRioAppearanceStyle
import cn.ralririo.app.nativeui.theme.RalriRioThemeId
import cn.ralririo.app.nativeui.theme.RalriRioUiPreference

/**
 * Lazy-list item content that draws the theme preferences card. It shows the preference it is
 * given and passes theme and appearance changes back through the callbacks.
 */
@Composable
internal fun ThemePreferencesItem(
    preference: RalriRioUiPreference,
    onThemeChange: (RalriRioThemeId) -> Unit,
    onAppearanceStyleChange: (RalriRioAppearanceStyle) -> Unit,
) {
    ThemePreferencesCard(
        preference = preference,
        onThemeChange = onThemeChange,
        onAppearanceStyleChange = onAppearanceStyleChange,
        modifier = Modifier.fillMaxWidth(),
    )
}
