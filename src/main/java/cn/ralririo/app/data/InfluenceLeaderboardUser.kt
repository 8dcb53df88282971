/*
 * Builds one leaderboard row from a JSON object, with defaults for a blank name and for a
 * non-positive level or rank.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class InfluenceLeaderboardUser(
    val id: String,
    val name: String,
    val avatar: String,
    val credits: Int,
    val level: Int,
    val isVerified: Boolean,
    val rank: Int
) {
    companion object {
        fun fromJson(json: JSONObject): InfluenceLeaderboardUser {
            // isVerified is looked up under both isVerified and is_verified. A level or rank of 0
            // or below becomes 1, and a blank name gets a fixed placeholder.
            return InfluenceLeaderboardUser(
                id = json.stringValue("id"),
                name = json.stringValue("name").ifBlank { "赛博创作者" },
                avatar = json.stringValue("avatar"),
                credits = json.intValue("credits"),
                level = json.intValue("level").takeIf { it > 0 } ?: 1,
                isVerified = json.booleanValue("isVerified", "is_verified"),
                rank = json.intValue("rank").takeIf { it > 0 } ?: 1
            )
        }
    }
}
