/*
 * Turns loosely typed chat JSON from a server into Kotlin values and formats chat times for
 * display. Each lookup helper tries its keys in the order given, so both snake_case and camelCase
 * payloads resolve. When no key yields a usable value, the helper returns an empty string, 0,
 * false or null. Timestamps may arrive as epoch numbers or as strings in one of three UTC
 * patterns. A built-in default channel and a fallback message id cover data the server leaves out.
 */
package cn.ralririo.app.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

private const val DEFAULT_CHAT_CHANNEL_ID = "general"
private const val DEFAULT_CHAT_CHANNEL_NAME = "AI 工具分享与经验交流"
private const val DEFAULT_CHAT_CHANNEL_PROMPT = "分享你使用的 AI 工具、工作流，或询问他人的使用经验。"
private const val DEFAULT_CHAT_USER_NAME = "赛博创作者"

/**
 * parseTimestamp tries these in order and reads all of them as UTC, including the pattern that has
 * no zone marker.
 */
private val ISO_TIMESTAMP_FORMATS = listOf(
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US),
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US),
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US),
).onEach { it.timeZone = TimeZone.getTimeZone("UTC") }

fun buildDefaultChatChannel(): ChatChannel = ChatChannel(
    DEFAULT_CHAT_CHANNEL_ID,
    DEFAULT_CHAT_CHANNEL_NAME,
    DEFAULT_CHAT_CHANNEL_PROMPT,
    0,
    0,
    null,
    null,
)

/**
 * A future timestamp clamps to a difference of 0 and shows "刚刚". Buckets use integer division:
 * 5,400,000 ms ago is 5,400 s, which gives "1小时前". From 7 days on, an absolute month and day is
 * shown instead.
 */
fun formatChatRelativeTime(timestamp: Long?, nowMs: Long = System.currentTimeMillis()): String {
    if (timestamp == null || timestamp <= 0L) return "刚刚"
    val diffSeconds = ((nowMs - timestamp).coerceAtLeast(0L)) / 1000L
    return when {
        diffSeconds < 60L -> "刚刚"
        diffSeconds < 3_600L -> "${diffSeconds / 60L}分钟前"
        diffSeconds < 86_400L -> "${diffSeconds / 3_600L}小时前"
        diffSeconds < 7 * 86_400L -> "${diffSeconds / 86_400L}天前"
        else -> SimpleDateFormat("M月d日", Locale.CHINA).format(Date(timestamp))
    }
}

// Builds a stable id from the message's own fields when the server sends none.
internal fun buildFallbackMessageId(
    json: JSONObject,
    index: Int,
    createdAt: Long?,
): String {
    // A missing createdAt becomes 0. The index keeps ids distinct when several messages share
    // every other field.
    val timestamp = createdAt ?: 0L
    val userName = stringValue(json, "user_name", "username", "userName")
    // The content is cut to 32 characters and the image to 24, which bounds the id length.
    val content = stringValue(json, "content", "text").take(32)
    val image = stringValue(json, "image_data", "image").take(24)
    return "$timestamp:$userName:$content:$image:$index"
}

/**
 * Blank values are skipped, so a whitespace-only first key falls through to the next one.
 */
internal fun stringValue(json: JSONObject, vararg keys: String): String {
    keys.forEach { key ->
        val value = json.optString(key)
        if (value.isNotBlank()) return value.trim()
    }
    return ""
}

/**
 * Numbers are truncated, so 3.9 becomes 3. Non-numeric strings move on to the next key.
 */
internal fun intValue(json: JSONObject, vararg keys: String): Int {
    keys.forEach { key ->
        when (val rawValue = json.opt(key)) {
            is Number -> return rawValue.toInt()
            is String -> rawValue.toIntOrNull()?.let { return it }
        }
    }
    return 0
}

internal fun booleanValue(json: JSONObject, vararg keys: String): Boolean {
    keys.forEach { key ->
        when (val rawValue = json.opt(key)) {
            is Boolean -> return rawValue
            is Number -> return rawValue.toInt() != 0
            is String -> {
                // Other strings, such as "1", are not read as booleans and move on to the next
                // key.
                if (rawValue.equals("true", ignoreCase = true)) return true
                if (rawValue.equals("false", ignoreCase = true)) return false
            }
        }
    }
    return false
}

internal fun timestampValue(json: JSONObject, vararg keys: String): Long? {
    keys.forEach { key ->
        when (val rawValue = json.opt(key)) {
            is Number -> return rawValue.toLong()
            is String -> parseTimestamp(rawValue)?.let { return it }
        }
    }
    return null
}

private fun parseTimestamp(rawValue: String): Long? {
    val normalized = rawValue.trim()
    if (normalized.isBlank()) return null
    // A purely numeric string is taken as an epoch value before any date pattern is tried.
    normalized.toLongOrNull()?.let { return it }
    ISO_TIMESTAMP_FORMATS.forEach { format ->
        val parsed = runCatching { format.parse(normalized)?.time }.getOrNull()
        if (parsed != null) return parsed
    }
    return null
}

internal fun JSONArray?.toObjectList(): List<JSONObject> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            // Null and non-object elements are dropped without error.
            optJSONObject(index)?.let(::add)
        }
    }
}
