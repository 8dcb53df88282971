/*
 * Maps the string read for the given keys to a NotificationType after lower-casing it, so "Reward"
 * gives REWARD and any unknown or empty value gives SYSTEM.
 */
package cn.ralririo.app.data

import org.json.JSONObject

internal fun JSONObject.notificationTypeValue(vararg keys: String): NotificationType {
    return when (stringValue(*keys).lowercase()) {
        "reward" -> NotificationType.REWARD
        "event" -> NotificationType.EVENT
        "security" -> NotificationType.SECURITY
        else -> NotificationType.SYSTEM
    }
}
