/*
 * Persists, per scope, a map from channel id to last-seen timestamp, stored as one JSON string in
 * private shared preferences. markSeen reads the current map, adds or replaces one entry and
 * writes the whole object back. readLastSeenMap drops entries with blank keys or non-positive
 * values.
 */
package cn.ralririo.app.data

import android.content.Context
import org.json.JSONObject

class PreferenceChatLastSeenStore(
    context: Context,
) : ChatLastSeenStore {
    private val appContext = context.applicationContext
    private val preferences =
        appContext.getSharedPreferences(
            PREFERENCES_NAME,
            Context.MODE_PRIVATE,
        )

    override fun readLastSeenMap(scope: String): Map<String, Long> {
        val rawValue =
            preferences
                .getString(storageKey(scope), null)
                ?.trim()
                .orEmpty()
        if (rawValue.isBlank()) {
            return emptyMap()
        }

        // Unparseable JSON reads as an empty map, and the next markSeen replaces the stored
        // string.
        val json = runCatching { JSONObject(rawValue) }.getOrNull() ?: return emptyMap()
        return buildMap {
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // optLong yields 0 for missing or non-numeric values, which the check below
                // discards.
                val value = json.optLong(key)
                if (key.isNotBlank() && value > 0L) {
                    put(key, value)
                }
            }
        }
    }

    override fun markSeen(
        scope: String,
        channelId: String,
        timestamp: Long,
    ) {
        // Blank ids and non-positive timestamps are ignored, matching what readLastSeenMap would
        // discard anyway.
        if (channelId.isBlank() || timestamp <= 0L) {
            return
        }

        val lastSeenJson =
            JSONObject().apply {
                readLastSeenMap(scope).forEach { (key, value) ->
                    put(key, value)
                }
                put(channelId, timestamp)
            }
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        preferences.edit().putString(storageKey(scope), lastSeenJson.toString()).apply()
    }

    private fun storageKey(scope: String): String {
        // A blank scope shares the guest entry: "" maps to "channel_last_seen_guest".
        val normalizedScope = scope.ifBlank { DEFAULT_SCOPE }
        return "${KEY_PREFIX}_$normalizedScope"
    }

    companion object {
        private const val PREFERENCES_NAME = "ralririo_native_chat"
        private const val KEY_PREFIX = "channel_last_seen"
        private const val DEFAULT_SCOPE = "guest"
    }
}
