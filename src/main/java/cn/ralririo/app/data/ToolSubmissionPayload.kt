package cn.ralririo.app.data

import org.json.JSONObject

// Blank icons fall back to a default rocket emoji.
internal fun ToolSubmissionDraft.toPayload(): JSONObject =
    JSONObject().apply {
        // Every field is trimmed; unlike icon, blank ones are sent as empty strings.
        put("name", name.trim())
        put("category", category.trim())
        put("url", url.trim())
        put("description", description.trim())
        put("icon", icon.trim().ifBlank { "🚀" })
    }
