/*
 * Lenient readers for loosely typed JSON objects. Each helper tries its keys in order and returns
 * the first usable value, so callers can list alternative field names and get a default instead of
 * an exception. Strings count only when not blank and come back trimmed, and numbers may arrive as
 * JSON numbers or numeric strings.
 */
package cn.ralririo.app.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Throws IllegalArgumentException when the key is absent or blank, so the result is never empty.
 */
internal fun JSONObject.requiredString(key: String): String {
    val value = stringValue(key)
    require(value.isNotBlank()) { "Missing required field: $key" }
    return value
}

internal fun JSONObject.stringValue(vararg keys: String): String {
    for (key in keys) {
        val value = optString(key)
        if (value.isNotBlank()) {
            return value.trim()
        }
    }
    return ""
}

/**
 * Same scan as stringValue, but it signals that nothing was found with null instead of an empty
 * string.
 */
internal fun JSONObject.firstNonBlank(vararg keys: String): String? {
    for (key in keys) {
        val value = optString(key)
        if (value.isNotBlank()) {
            return value.trim()
        }
    }
    return null
}

/**
 * Fractions truncate, so 3.9 gives 3. A string like "12" parses, but " 12" does not and the next
 * key is tried.
 */
internal fun JSONObject.intValue(vararg keys: String): Int {
    for (key in keys) {
        when (val raw = opt(key)) {
            is Number -> return raw.toInt()
            is String -> raw.toIntOrNull()?.let { return it }
        }
    }
    return 0
}

internal fun JSONObject.intOrNull(vararg keys: String): Int? {
    for (key in keys) {
        when (val raw = opt(key)) {
            is Number -> return raw.toInt()
            is String -> raw.toIntOrNull()?.let { return it }
        }
    }
    return null
}

internal fun JSONObject.longValue(vararg keys: String): Long? {
    for (key in keys) {
        when (val raw = opt(key)) {
            is Number -> return raw.toLong()
            is String -> raw.toLongOrNull()?.let { return it }
        }
    }
    return null
}

/**
 * True as soon as any key holds true, a nonzero number or the text "true". False values do not end
 * the scan.
 */
internal fun JSONObject.anyBooleanValue(vararg keys: String): Boolean {
    for (key in keys) {
        when (val raw = opt(key)) {
            is Boolean -> if (raw) return true
            is Number -> if (raw.toInt() != 0) return true
            is String -> if (raw.equals("true", ignoreCase = true)) return true
        }
    }
    return false
}

// Accepts a JSON array, a JSON array encoded as a string, or a comma-separated string.
internal fun JSONObject.optStringList(key: String): List<String> {
    return when (val raw = opt(key)) {
        is JSONArray -> raw.toStringList()
        is String -> {
            val trimmed = raw.trim()
            // A string that looks like an array but fails to parse gives an empty list instead of
            // throwing.
            if (trimmed.startsWith("[")) {
                runCatching { JSONArray(raw).toStringList() }.getOrDefault(emptyList())
            } else {
                // For example, "a, ,b" gives [a, b].
                raw.split(',').mapNotNull { item ->
                    item.trim().takeIf(String::isNotBlank)
                }
            }
        }
        else -> emptyList()
    }
}

private fun JSONArray.toStringList(): List<String> {
    val results = mutableListOf<String>()
    for (index in 0 until length()) {
        optString(index).takeIf { it.isNotBlank() }?.let { results += it.trim() }
    }
    return results
}
