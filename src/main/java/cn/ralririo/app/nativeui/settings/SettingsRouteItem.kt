/*
 * Renders the local-preferences section of a settings list as one lazy-list item. Each composition
 * reads the shared MutableState, and each of the four toggle handlers passes
 * settingsRouteUpdateLocalPreferences the store, that same state and a lambda that flips one
 * boolean field.
 */
package cn.ralririo.app.nativeui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import cn.ralririo.app.data.NativeSettingsPreferences
import cn.ralririo.app.data.NativeSettingsStore

/**
 * Keeps the state holder rather than its value, so each composition reads localPreferences.value
 * afresh instead of a snapshot taken at construction.
 */
internal class SettingsRouteItem(
    private val localPreferences: MutableState<NativeSettingsPreferences>,
    private val store: NativeSettingsStore
) {
    /**
     * As an operator invoke, an instance is called like a composable, for example routeItem(this)
     * inside an item block.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        LocalPreferencesSection(
            currentPreferences = localPreferences.value,
            onToggleAnimations = {
                settingsRouteUpdateLocalPreferences(
                    store = store,
                    localPreferences = localPreferences
                ) { current ->
                    current.copy(
                        animationsEnabled = !current.animationsEnabled
                    )
                }
            },
            onTogglePushNotifications = {
                settingsRouteUpdateLocalPreferences(
                    store = store,
                    localPreferences = localPreferences
                ) { current ->
                    current.copy(
                        pushNotificationsEnabled = !current.pushNotificationsEnabled
                    )
                }
            },
            onToggleEmailNotifications = {
                settingsRouteUpdateLocalPreferences(
                    store = store,
                    localPreferences = localPreferences
                ) { current ->
                    current.copy(
                        emailNotificationsEnabled = !current.emailNotificationsEnabled
                    )
                }
            },
            onToggleProfileVisible = {
                settingsRouteUpdateLocalPreferences(
                    store = store,
                    localPreferences = localPreferences
                ) { current ->
                    current.copy(
                        profileVisible = !current.profileVisible
                    )
                }
            },
            modifier = Modifier.fillMaxWidth()
        )
    }
}
