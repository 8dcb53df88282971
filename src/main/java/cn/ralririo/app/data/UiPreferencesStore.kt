/*
 * Keeps the chosen theme and appearance style in a private SharedPreferences file and reads them
 * back as one RalriRioUiPreference. Each field is stored as its storage string, and reading maps
 * those strings back through the enums' lookups.
 */
package cn.ralririo.app.data

import android.content.Context
import android.content.SharedPreferences
import cn.ralririo.app.nativeui.theme.RalriRioAppearanceStyle
import cn.ralririo.app.nativeui.theme.RalriRioThemeId
import cn.ralririo.app.nativeui.theme.RalriRioUiPreference

class UiPreferencesStore(context: Context) {
    private val appContext = context.applicationContext
    private val preferences: SharedPreferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * The theme falls back to the default the caller passes in, while the appearance style always
     * falls back to Dimensional when its key is absent or its lookup yields null.
     */
    fun readUiPreference(defaultThemeId: RalriRioThemeId): RalriRioUiPreference =
        RalriRioUiPreference(
            themeId = RalriRioThemeId.fromStorageValue(preferences.getString(KEY_THEME_ID, null)) ?: defaultThemeId,
            appearanceStyle = RalriRioAppearanceStyle.fromStorageValue(preferences.getString(KEY_APPEARANCE_STYLE, null))
                ?: RalriRioAppearanceStyle.Dimensional,
        )

    /**
     * apply() updates the in-memory values at once and writes to disk asynchronously, so a read
     * right after saving already sees the new choice.
     */
    fun saveUiPreference(preference: RalriRioUiPreference) {
        preferences.edit()
            .putString(KEY_THEME_ID, preference.themeId.storageValue)
            .putString(KEY_APPEARANCE_STYLE, preference.appearanceStyle.storageValue)
            .apply()
    }

    companion object {
        /**
         * Renaming the file or either key would leave saved choices unread, so reads would return
         * the defaults.
         */
        private const val PREFERENCES_NAME = "ralririo_native_ui"
        private const val KEY_THEME_ID = "theme_id"
        private const val KEY_APPEARANCE_STYLE = "appearance_style"
    }
}
