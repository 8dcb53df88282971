/*
 * Builds the showcase result from a response, mapping the "data" array to items and the
 * "leaderboard" array to entries.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class EventShowcaseEnvelope(
    val items: List<EventShowcaseItem>,
    val leaderboard: List<EventLeaderboardEntry>
) {
    companion object {
        fun fromResponse(response: JSONObject): EventShowcaseEnvelope {
            // A missing or non-array field yields an empty list rather than an error.
            val items = response.optJSONArray("data")?.toObjectList()?.map { EventShowcaseItem.fromJson(it) }
                ?: emptyList()

            val leaderboard = response.optJSONArray("leaderboard")?.toObjectList()?.map { EventLeaderboardEntry.fromJson(it) }
                ?: emptyList()

            return EventShowcaseEnvelope(items, leaderboard)
        }
    }
}
