/*
 * Persists NativeSettingsPreferences in a private SharedPreferences file, with one boolean key per
 * field. readPreferences rebuilds the object, and savePreferences writes all four keys in one
 * editor batch. Both methods use the same key constants, so renaming a key makes old stored values
 * read back as defaults.
 */
package cn.ralririo.app.data

import android.content.Context

class NativeSettingsStore(context: Context) {
    /**
     * Keeping the application context rather than the caller's avoids holding on to an activity.
     */
    private val appContext = context.applicationContext
    private val preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun readPreferences(): NativeSettingsPreferences {
        // A fresh default instance supplies the fallback for every key never written, so the
        // default values are defined only in the data class.
        val defaults = NativeSettingsPreferences()
        return NativeSettingsPreferences(
            animationsEnabled = preferences.getBoolean(KEY_ANIMATIONS_ENABLED, defaults.animationsEnabled),
            pushNotificationsEnabled = preferences.getBoolean(KEY_PUSH_NOTIFICATIONS_ENABLED, defaults.pushNotificationsEnabled),
            emailNotificationsEnabled = preferences.getBoolean(KEY_EMAIL_NOTIFICATIONS_ENABLED, defaults.emailNotificationsEnabled),
            profileVisible = preferences.getBoolean(KEY_PROFILE_VISIBLE, defaults.profileVisible),
        )
    }

    fun savePreferences(value: NativeSettingsPreferences) {
        // apply() updates memory at once and writes to disk in the background, so it reports no
        // write failure.
        preferences.edit()
            .putBoolean(KEY_ANIMATIONS_ENABLED, value.animationsEnabled)
            .putBoolean(KEY_PUSH_NOTIFICATIONS_ENABLED, value.pushNotificationsEnabled)
            .putBoolean(KEY_EMAIL_NOTIFICATIONS_ENABLED, value.emailNotificationsEnabled)
            .putBoolean(KEY_PROFILE_VISIBLE, value.profileVisible)
            .apply()
    }

    companion object {
        private const val PREFERENCES_NAME = "ralririo_native_settings"
        private const val KEY_ANIMATIONS_ENABLED = "animations_enabled"
        private const val KEY_PUSH_NOTIFICATIONS_ENABLED = "push_notifications_enabled"
        private const val KEY_EMAIL_NOTIFICATIONS_ENABLED = "email_notifications_enabled"
        private const val KEY_PROFILE_VISIBLE = "profile_visible"
    }
}
