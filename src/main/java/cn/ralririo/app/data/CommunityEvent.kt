/*
 * Holds one community event and builds it from a JSON object. fromJson first passes the source
 * through normalizeEventJson, then reads every constructor field from the result. Blank or
 * unrecognized text is replaced with fixed defaults, so id is the only field read through
 * requiredString.
 */
package cn.ralririo.app.data

import org.json.JSONObject

/**
 * scheduleMode, startAt, endAt, posterConfig, detailConfig and createdAt are the only nullable
 * fields; all others are non-null.
 */
data class CommunityEvent(
    val id: String,
    val title: String,
    val type: String,
    val leaderboardEnabled: Boolean,
    val locationType: String,
    val scheduleMode: String?,
    val startAt: Long?,
    val endAt: Long?,
    val date: String,
    val imageUrl: String,
    val reward: String,
    val description: String,
    val rules: List<String>,
    val prizes: List<EventPrize>,
    val badgeId: String,
    val officialJoinUrl: String,
    val officialJoinLabel: String,
    val officialQrImage: String,
    val postJoinGuide: String,
    val posterConfig: EventPosterConfig?,
    val detailConfig: EventDetailConfig?,
    val participants: Int,
    val pinned: Boolean,
    val isJoined: Boolean,
    val status: String,
    val createdAt: Long?
) {
    companion object {
        fun fromJson(source: JSONObject): CommunityEvent {
            // Every later read uses item rather than source, so whatever normalizeEventJson
            // changes applies to all fields.
            val item = normalizeEventJson(source)
            // A blank title or type gets a fixed label, an invalid locationType becomes "online",
            // an invalid scheduleMode becomes null and an invalid status becomes "pending".
            // imageUrl takes the first non-blank of image, cover, imageUrl and image_url, or an
            // empty string when none is found. A blank description falls back to summary.
            return CommunityEvent(
                id = item.requiredString("id"),
                title = item.stringValue("title").ifBlank { "未命名活动" },
                type = item.stringValue("type").ifBlank { "活动" },
                leaderboardEnabled = item.booleanValue("leaderboardEnabled"),
                locationType = item.stringValue("locationType").takeIf { isValidLocationType(it) }
                    ?: "online",
                scheduleMode = item.stringValue("scheduleMode").takeIf { isValidScheduleMode(it) },
                startAt = item.longValue("startAt"),
                endAt = item.longValue("endAt"),
                date = item.stringValue("date"),
                imageUrl = item.firstNonBlank("image", "cover", "imageUrl", "image_url").orEmpty(),
                reward = item.stringValue("reward"),
                description = item.stringValue("description").ifBlank { item.stringValue("summary") },
                rules = item.optStringList("rules"),
                prizes = item.optPrizeList("prizes"),
                badgeId = item.stringValue("badgeId"),
                officialJoinUrl = item.stringValue("officialJoinUrl"),
                officialJoinLabel = item.stringValue("officialJoinLabel"),
                officialQrImage = item.stringValue("officialQrImage"),
                postJoinGuide = item.stringValue("postJoinGuide"),
                posterConfig = item.optPosterConfig("posterConfig"),
                detailConfig = item.optDetailConfig("detailConfig"),
                participants = item.intValue("participants"),
                pinned = item.booleanValue("pinned"),
                isJoined = item.booleanValue("isJoined"),
                status = item.stringValue("status").takeIf { isValidStatus(it) } ?: "pending",
                createdAt = item.longValue("createdAt", "created_at")
            )
        }
    }
}
