/*
 * Turns a user-profile API response into an immutable value, filling defaults where fields are
 * blank. fromResponse accepts either a response with a "data" envelope or the bare profile object,
 * and reads each field through the JSON helper methods.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class PublicUserProfile(
    val id: String,
    val name: String,
    val bio: String,
    val avatarUrl: String,
    val coverUrl: String,
    val gender: String,
    val mbti: String,
    val location: String,
    val role: String,
    val level: Int,
    val badges: List<String>,
    val isVerified: Boolean,
    val certificationType: String?,
    val certificationStatus: String?,
    val certificationExpiresAt: String?,
) {
    companion object {
        fun fromResponse(response: JSONObject): PublicUserProfile {
            // Use the nested "data" object when the response has one, otherwise treat the whole
            // response as the profile.
            val json = response.optJSONObject("data") ?: response
            // Defaults apply here: a blank gender becomes "private", a blank role becomes "user",
            // a level of 0 or below becomes 1, and blank certification type or status become null.
            return PublicUserProfile(
                id = json.requiredString("id"),
                name = json.stringValue("name"),
                bio = json.stringValue("bio"),
                avatarUrl = json.stringValue("avatar"),
                coverUrl = json.stringValue("cover"),
                gender = json.stringValue("gender").ifBlank { "private" },
                mbti = json.stringValue("mbti"),
                location = json.stringValue("location"),
                role = json.stringValue("role").ifBlank { "user" },
                level = json.intValue("level").takeIf { it > 0 } ?: 1,
                badges = json.optStringList("badges"),
                isVerified = json.booleanValue("is_verified"),
                certificationType = json.stringValue("certification_type").takeIf { it.isNotBlank() },
                certificationStatus = json.stringValue("certification_status").takeIf { it.isNotBlank() },
                // Expiry may come as a string or as a numeric timestamp
                certificationExpiresAt = json.stringValue("certification_expires_at").ifBlank {
                    // This fallback runs only when the string form is blank, so a numeric
                    // 1700000000 is stored as "1700000000". If no number is found either, the
                    // expiry stays null.
                    json.longValue("certification_expires_at")?.toString()
                },
            )
        }
    }
}
