/*
 * Turns loosely shaped event JSON into typed values, accepting nested objects and arrays whether
 * they arrive as real JSON or as strings holding JSON. Malformed or empty parts are dropped rather
 * than thrown. normalizeEventJson flattens a "data" payload onto the top level, and
 * toEventJsonList collects an array's entries as objects. The opt* extensions build prize lists,
 * poster configs and detail configs, returning an empty list or null when nothing meaningful
 * remains.
 */
package cn.ralririo.app.data

import org.json.JSONArray
import org.json.JSONObject

// Copies the fields of a nested "data" object (or JSON string) up to the top level.
fun normalizeEventJson(source: JSONObject): JSONObject {
    // Parses a serialized copy, so the merge below leaves the caller's object untouched.
    val normalized = JSONObject(source.toString())
    val nestedData = normalized.opt("data")

    when (nestedData) {
        is JSONObject -> mergeJsonObjects(normalized, nestedData)
        is String -> {
            // A "data" string that is not a valid JSON object is ignored, and the copy is returned
            // as is.
            val parsed = runCatching { JSONObject(nestedData) }.getOrNull()
            if (parsed != null) {
                mergeJsonObjects(normalized, parsed)
            }
        }
    }

    return normalized
}

private fun mergeJsonObjects(target: JSONObject, source: JSONObject) {
    val sourceKeys = source.keys()
    while (sourceKeys.hasNext()) {
        val key = sourceKeys.next()
        // The put call overwrites existing keys, so {"id":1,"data":{"id":2}} ends with id 2; the
        // "data" key itself stays.
        target.put(key, source.opt(key))
    }
}

/**
 * These three checks are exact and case-sensitive, so "Online" fails.
 */
fun isValidLocationType(value: String): Boolean = value in setOf("online", "offline", "hybrid")

fun isValidScheduleMode(value: String): Boolean = value in setOf("fixed", "ongoing")

fun isValidStatus(value: String): Boolean = value in setOf("pending", "approved", "rejected")

/**
 * Tries each key in order and returns the first value that resolves to a boolean. Missing keys and
 * other strings such as "yes" fall through to the next key. A number counts as true when its
 * integer part is nonzero, so 0.5 gives false.
 */
fun JSONObject.booleanValue(vararg keys: String): Boolean {
    for (key in keys) {
        when (val value = opt(key)) {
            is Boolean -> return value
            is Number -> return value.toInt() != 0
            is String -> {
                if (value.equals("true", ignoreCase = true)) return true
                if (value.equals("false", ignoreCase = true)) return false
            }
        }
    }
    return false
}

fun JSONObject.optPrizeList(key: String): List<EventPrize> {
    // An unparseable string or any other type yields an empty list.
    val prizeArray = when (val value = opt(key)) {
        is JSONArray -> value
        is String -> runCatching { JSONArray(value) }.getOrNull()
        else -> null
    } ?: return emptyList()

    return buildList {
        for (index in 0 until prizeArray.length()) {
            // Non-object entries are skipped, and so are entries lacking a title or a reward.
            val prizeJson = prizeArray.optJSONObject(index) ?: continue
            val title = prizeJson.stringValue("title")
            val reward = prizeJson.stringValue("reward")
            if (title.isNotBlank() && reward.isNotBlank()) {
                add(EventPrize(title = title, reward = reward))
            }
        }
    }
}

// A 3:4 poster config without any text is treated as absent.
fun JSONObject.optPosterConfig(key: String): EventPosterConfig? {
    val config = optJSONObject(key) ?: optJSONObjectFromString(key) ?: return null
    // Any other ratio, including a blank one, becomes "3:4".
    val aspectRatio = config.stringValue("aspectRatio").takeIf { it == "4:3" } ?: "3:4"
    val posterConfig = EventPosterConfig(
        aspectRatio = aspectRatio,
        headline = config.stringValue("headline"),
        subheadline = config.stringValue("subheadline"),
        body = config.stringValue("body"),
        ctaLabel = config.stringValue("ctaLabel"),
        footerNote = config.stringValue("footerNote"),
    )
    val hasMeaningfulCopy = listOf(
        posterConfig.headline,
        posterConfig.subheadline,
        posterConfig.body,
        posterConfig.ctaLabel,
        posterConfig.footerNote,
    ).any { it.isNotBlank() }

    // A 4:3 config is kept even when it has no text.
    return posterConfig.takeIf { aspectRatio == "4:3" || hasMeaningfulCopy }
}

fun JSONObject.optDetailConfig(key: String): EventDetailConfig? {
    val config = optJSONObject(key) ?: optJSONObjectFromString(key) ?: return null
    val moduleArray = config.optJSONArray("modules")
    val modules = buildList {
        if (moduleArray != null) {
            for (moduleIndex in 0 until moduleArray.length()) {
                val moduleJson = moduleArray.optJSONObject(moduleIndex) ?: continue
                val stepArray = moduleJson.optJSONArray("steps")
                val steps = buildList {
                    if (stepArray != null) {
                        for (stepIndex in 0 until stepArray.length()) {
                            val stepJson = stepArray.optJSONObject(stepIndex) ?: continue
                            val title = stepJson.stringValue("title")
                            val description = stepJson.stringValue("description")
                            // Skipped steps still use up their index, so fallback ids keep their
                            // original positions.
                            if (title.isBlank() && description.isBlank()) continue
                            add(
                                EventDetailStep(
                                    id = stepJson.stringValue("id").ifBlank { "step_${moduleIndex + 1}_${stepIndex + 1}" },
                                    title = title,
                                    description = description,
                                    actionLabel = stepJson.stringValue("actionLabel"),
                                    actionType = stepJson.stringValue("actionType").takeIf { it.isNotBlank() },
                                    actionUrl = stepJson.stringValue("actionUrl"),
                                ),
                            )
                        }
                    }
                }
                val title = moduleJson.stringValue("title")
                val description = moduleJson.stringValue("description")
                // A module survives if it has text or at least one step that passed the filter
                // above.
                if (title.isBlank() && description.isBlank() && steps.isEmpty()) continue
                add(
                    EventDetailModule(
                        id = moduleJson.stringValue("id").ifBlank { "module_${moduleIndex + 1}" },
                        title = title,
                        description = description,
                        steps = steps,
                    ),
                )
            }
        }
    }
    val participationTitle = config.stringValue("participationTitle")
    val participationBody = config.stringValue("participationBody")
    // Returns null when no heading text and no module is left.
    return if (participationTitle.isNotBlank() || participationBody.isNotBlank() || modules.isNotEmpty()) {
        EventDetailConfig(participationTitle, participationBody, modules)
    } else {
        null
    }
}

private fun JSONObject.optJSONObjectFromString(key: String): JSONObject? {
    val raw = optString(key)
    // Only strings starting with "{" after trimming are parsed, so missing keys and plain text
    // return null.
    if (!raw.trim().startsWith("{")) return null
    return runCatching { JSONObject(raw) }.getOrNull()
}

fun JSONArray.toEventJsonList(): List<JSONObject> {
    return buildList {
        for (index in 0 until length()) {
            // Numbers, nested arrays and unparseable strings are dropped silently.
            when (val value = opt(index)) {
                is JSONObject -> add(value)
                is String -> runCatching { JSONObject(value) }.getOrNull()?.let(::add)
            }
        }
    }
}
