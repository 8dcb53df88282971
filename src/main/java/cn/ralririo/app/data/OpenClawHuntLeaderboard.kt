/*
 * Builds an OpenClawHuntLeaderboard from the "data" object of a JSON response, using its
 * leaderboard rows, user total and update time.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class OpenClawHuntLeaderboard(
    val leaderboard: List<OpenClawHuntLeaderboardEntry>,
    val totalUsers: Int,
    val updatedAt: Long?,
) {
    companion object {
        fun fromResponse(response: JSONObject): OpenClawHuntLeaderboard {
            // A missing "data" object is replaced by an empty one, so parsing still returns a
            // board with no entries.
            val data = response.optJSONObject("data") ?: JSONObject()
            val rows = data.optJSONArray("leaderboard")
            val entries = buildList {
                if (rows != null) {
                    for (index in 0 until rows.length()) {
                        // Non-object rows are skipped, but the raw array index is still passed on.
                        // A fallback rank therefore reflects the row's place in the array as sent,
                        // not in the filtered list.
                        val row = rows.optJSONObject(index) ?: continue
                        add(OpenClawHuntLeaderboardEntry.fromJson(row, index = index))
                    }
                }
            }

            return OpenClawHuntLeaderboard(
                leaderboard = entries,
                totalUsers = data.intValue("totalUsers"),
                updatedAt = data.longValue("updatedAt"),
            )
        }
    }
}
