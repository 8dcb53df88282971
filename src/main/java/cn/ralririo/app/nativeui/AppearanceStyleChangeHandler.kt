/*
 * Turns an appearance-style choice into a preference update: each call wraps the chosen style in
 * an AppearanceStyleUpdate and passes it to updateUiPreference, together with the held store and
 * the shared preference state.
 */
package cn.ralririo.app.nativeui

import androidx.compose.runtime.MutableState
import cn.ralririo.app.data.UiPreferencesStore
import cn.ralririo.app.nativeui.theme.RalriRioAppearanceStyle
import cn.ralririo.app.nativeui.theme.RalriRioUiPreference

private class AppearanceStyleChangeHandler(
    private val uiPreferencesStore: UiPreferencesStore,
    private val uiPreference: MutableState<RalriRioUiPreference>,
) : (RalriRioAppearanceStyle) -> Unit {
    override fun invoke(appearanceStyle: RalriRioAppearanceStyle) {
        updateUiPreference(
            uiPreferencesStore = uiPreferencesStore,
            uiPreference = uiPreference,
            update = AppearanceStyleUpdate(appearanceStyle),
        )
    }
}
