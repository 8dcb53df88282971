package cn.ralririo.app.nativeui.me

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import cn.ralririo.app.nativeui.theme.RalriRioAppearanceStyle
import cn.ralririo.app.nativeui.theme.RalriRioThemeId
import cn.ralririo.app.nativeui.theme.RalriRioUiPreference

/**
 * Lazy-list item content that draws the theme preferences card. It shows the preference given at
 * construction and passes theme and appearance changes back through the callbacks.
 */
internal class ThemePreferencesItem(
    private val preference: RalriRioUiPreference,
    private val onThemeChange: (RalriRioThemeId) -> Unit,
    private val onAppearanceStyleChange: (RalriRioAppearanceStyle) -> Unit,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        ThemePreferencesCard(
            preference = preference,
            onThemeChange = onThemeChange,
            onAppearanceStyleChange = onAppearanceStyleChange,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
