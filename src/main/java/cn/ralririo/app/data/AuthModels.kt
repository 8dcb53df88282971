package cn.ralririo.app.data

import org.json.JSONObject

internal fun JSONObject.requiredString(key: String): String {
    val value = stringValue(key)
    require(value.isNotBlank()) { "Missing required field: $key" }
    return value
}

/**
 * Returns the first key with a non-blank value, trimmed, or "" when none has one.
 */
internal fun JSONObject.stringValue(vararg keys: String): String {
    keys.forEach { key ->
        val value = optString(key)
        if (value.isNotBlank()) return value.trim()
    }
    return ""
}

internal fun JSONObject.intValue(vararg keys: String): Int {
    keys.forEach { key ->
        val value = opt(key)
        when (value) {
            is Number -> return value.toInt()
            is String -> value.toIntOrNull()?.let { return it }
        }
    }
    return 0
}

internal fun JSONObject.longValue(vararg keys: String): Long? {
    keys.forEach { key ->
        val value = opt(key)
        when (value) {
            is Number -> return value.toLong()
            is String -> value.toLongOrNull()?.let { return it }
        }
    }
    // Null, not 0, marks that no key held a number.
    return null
}

internal fun JSONObject.booleanValue(vararg keys: String): Boolean {
    keys.forEach { key ->
        val value = opt(key)
        when (value) {
            is Boolean -> return value
            is Number -> return value.toInt() != 0
            is String -> {
                if (value.equals("true", ignoreCase = true)) return true
                if (value.equals("false", ignoreCase = true)) return false
            }
        }
    }
    // Strings other than true/false, and missing keys, end up false.
    return false
}
