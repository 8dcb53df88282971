/*
 * Holds four on/off user settings, and every one defaults to true.
 */
package cn.ralririo.app.data

data class NativeSettingsPreferences(
    val animationsEnabled: Boolean = true,
    val pushNotificationsEnabled: Boolean = true,
    val emailNotificationsEnabled: Boolean = true,
    val profileVisible: Boolean = true,
)
