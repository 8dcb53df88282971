/*
 * Turns an event join response into a typed result, substituting defaults for absent fields.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class EventJoinResult(
    val joined: Boolean,
    val alreadyJoined: Boolean,
    val participants: Int,
    val badgeId: String
) {
    companion object {
        /**
         * Missing flags read as false and a missing count as 0; badgeId is trimmed, so
         * whitespace-only values become empty.
         */
        fun fromResponse(response: JSONObject): EventJoinResult {
            return EventJoinResult(
                joined = response.optBoolean("joined", false),
                alreadyJoined = response.optBoolean("alreadyJoined", false),
                participants = response.optInt("participants", 0),
                badgeId = response.optString("badgeId").trim()
            )
        }
    }
}
