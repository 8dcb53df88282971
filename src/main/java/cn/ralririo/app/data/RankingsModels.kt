package cn.ralririo.app.data

import org.json.JSONObject

/**
 * Takes the first key with a non-blank value, trimmed; empty string if none match.
 */
private fun JSONObject.stringValue(vararg keys: String): String =
    keys.firstNotNullOfOrNull { key -> optString(key).takeIf(String::isNotBlank)?.trim() }.orEmpty()

/**
 * Numeric strings count too ("12" gives 12). A non-numeric value skips to the next key, and 0
 * comes back if none parse.
 */
private fun JSONObject.intValue(vararg keys: String): Int {
    keys.forEach { key ->
        val raw = opt(key)
        when (raw) {
            is Number -> return raw.toInt()
            is String -> raw.toIntOrNull()?.let { return it }
        }
    }
    return 0
}

/**
 * Returns null rather than 0 when nothing parses, so absence stays distinct.
 */
private fun JSONObject.longValue(vararg keys: String): Long? {
    keys.forEach { key ->
        val raw = opt(key)
        when (raw) {
            is Number -> return raw.toLong()
            is String -> raw.toLongOrNull()?.let { return it }
        }
    }
    return null
}
