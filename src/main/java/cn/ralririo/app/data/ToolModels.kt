package cn.ralririo.app.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Always yields "public" first when either flag is set, then exactly one source tag, e.g. (true,
 * false) gives [public, closed_source].
 */
internal fun inferAccessTags(hasPublicUrl: Boolean, hasGitHubRepo: Boolean): List<String> {
    return linkedSetOf<String>().apply {
        if (hasPublicUrl || hasGitHubRepo) {
            add("public")
        }
        if (hasGitHubRepo) {
            add("open_source")
        } else {
            add("closed_source")
        }
        if (isEmpty()) {
            add("closed_source")
        }
    }.toList()
}

/**
 * Only non-blank values that are neither http(s) URLs nor plain ASCII words are kept, such as an
 * emoji.
 */
internal fun resolveToolDisplayIcon(rawIcon: String): String {
    if (rawIcon.isBlank()) {
        return "🚀"
    }
    if (isToolIconImageUrl(rawIcon) || isPlainTextIcon(rawIcon)) {
        return "🚀"
    }
    return rawIcon
}

private fun isPlainTextIcon(value: String): Boolean {
    return Regex("^[a-z0-9_\\-\\s]+$", RegexOption.IGNORE_CASE).matches(value)
}

internal fun isToolIconImageUrl(value: String): Boolean {
    return Regex("^https?://\\S+$", RegexOption.IGNORE_CASE).matches(value)
}

internal fun JSONObject.requiredString(key: String): String {
    return stringValue(key).ifBlank {
        throw IllegalArgumentException("Missing required field: $key")
    }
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
 * Numbers are truncated, so 3.9 gives 3, but the string "3.9" fails parsing and the next key is
 * tried.
 */
internal fun JSONObject.longValue(vararg keys: String): Long? {
    for (key in keys) {
        when (val rawValue = opt(key)) {
            is Number -> return rawValue.toLong()
            is String -> rawValue.toLongOrNull()?.let { return it }
        }
    }
    return null
}

internal fun JSONObject.intValue(vararg keys: String): Int {
    for (key in keys) {
        when (val rawValue = opt(key)) {
            is Number -> return rawValue.toInt()
            is String -> rawValue.toIntOrNull()?.let { return it }
        }
    }
    // Zero here cannot be told apart from a stored zero.
    return 0
}

// Accepts a JSON array, a string holding a JSON array, or a comma-separated string.
internal fun JSONObject.optStringList(key: String): List<String> {
    return when (val rawValue = opt(key)) {
        is JSONArray -> rawValue.toStringList()
        is String -> {
            // Bracketed text that is not valid JSON gives an empty list rather than a comma split.
            rawValue.trim().takeIf { it.startsWith("[") }?.let {
                runCatching { JSONArray(rawValue).toStringList() }.getOrElse { emptyList() }
            } ?: rawValue.split(',').mapNotNull { item ->
                item.trim().takeIf(String::isNotBlank)
            }
        }
        else -> emptyList()
    }
}

private fun JSONArray.toStringList(): List<String> {
    val items = mutableListOf<String>()
    for (index in 0 until length()) {
        optString(index).takeIf(String::isNotBlank)?.trim()?.let(items::add)
    }
    return items
}

internal fun JSONArray.toObjectList(): List<JSONObject> {
    val items = mutableListOf<JSONObject>()
    for (index in 0 until length()) {
        // Non-object elements are skipped without error.
        optJSONObject(index)?.let(items::add)
    }
    return items
}

private const val DEFAULT_TOOL_ICON = "🚀"
