package cn.ralririo.app.data

import org.json.JSONObject

/**
 * Returns the first non-blank value among the keys, trimmed, or "" when none has one.
 */
internal fun JSONObject.stringValue(vararg keys: String): String {
    for (key in keys) {
        val value = optString(key)
        if (value.isNotBlank()) return value.trim()
    }
    return ""
}

/**
 * Numbers count as true when non-zero after truncation, so 0.5 gives false. Strings other than
 * true/false in any case move on to the next key.
 */
internal fun JSONObject.booleanValue(vararg keys: String): Boolean {
    for (key in keys) {
        when (val rawValue = opt(key)) {
            is Boolean -> return rawValue
            is Number -> return rawValue.toInt() != 0
            is String -> {
                if (rawValue.equals("true", ignoreCase = true)) return true
                if (rawValue.equals("false", ignoreCase = true)) return false
            }
        }
    }
    return false
}

internal fun JSONObject.notificationTypeValue(vararg keys: String): NotificationType {
    // Matching ignores case, and unknown or missing types map to SYSTEM.
    return when (stringValue(*keys).lowercase()) {
        "reward" -> NotificationType.REWARD
        "event" -> NotificationType.EVENT
        "security" -> NotificationType.SECURITY
        else -> NotificationType.SYSTEM
    }
}
