/*
 * Models a user profile and maps its camelCase properties to JSON keys that are snake_case or
 * shortened ("avatar", "cover"). fromJson replaces blank or missing fields with defaults, so
 * calling toJson after fromJson can write values the input never had.
 */
package cn.ralririo.app.data

import org.json.JSONException
import org.json.JSONObject

data class AuthUser(
    val id: String,
    val name: String,
    val bio: String,
    val avatarUrl: String,
    val coverUrl: String,
    val email: String,
    val phone: String,
    val role: String,
    val credits: Int,
    val exp: Int,
    val level: Int,
    val isVerified: Boolean,
    val hasPassword: Boolean,
    val passwordStatus: String,
    val themePreference: String,
    val appearanceStylePreference: String,
) {
    /**
     * Each key written here must match the key fromJson reads, or a saved user will not reload the
     * same; avatarUrl and coverUrl go under "avatar" and "cover".
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        return JSONObject()
            .put("id", id)
            .put("name", name)
            .put("bio", bio)
            .put("avatar", avatarUrl)
            .put("cover", coverUrl)
            .put("email", email)
            .put("phone", phone)
            .put("role", role)
            .put("credits", credits)
            .put("exp", exp)
            .put("level", level)
            .put("is_verified", isVerified)
            .put("has_password", hasPassword)
            .put("password_status", passwordStatus)
            .put("theme_preference", themePreference)
            .put("appearance_style_preference", appearanceStylePreference)
    }

    companion object {
        fun fromJson(json: JSONObject): AuthUser {
            // Only the id goes through requiredString; every other field is read with stringValue,
            // intValue or booleanValue.
            val id = json.requiredString("id")
            // Blank name, bio, role and password_status get fixed fallback text. level is kept
            // only when positive, so 3 stays 3, while 0 or -2 becomes 1. credits and exp are taken
            // as read.
            return AuthUser(
                id = id,
                name = json.stringValue("name").ifBlank { "赛博创作者" },
                bio = json.stringValue("bio").ifBlank { "探索 AI 边界的赛博浪人。" },
                avatarUrl = json.stringValue("avatar"),
                coverUrl = json.stringValue("cover"),
                email = json.stringValue("email"),
                phone = json.stringValue("phone"),
                role = json.stringValue("role").ifBlank { "user" },
                credits = json.intValue("credits"),
                exp = json.intValue("exp"),
                level = json.intValue("level").takeIf { it > 0 } ?: 1,
                isVerified = json.booleanValue("is_verified"),
                hasPassword = json.booleanValue("has_password"),
                passwordStatus = json.stringValue("password_status").ifBlank { "unset" },
                themePreference = json.stringValue("theme_preference"),
                appearanceStylePreference = json.stringValue("appearance_style_preference"),
            )
        }
    }
}
