/*
 * Holds a signed-in session and converts it to and from JSON. fromAuthResponse reads a server auth
 * reply, while toJson and fromJson round-trip the stored form, with the user nested under "user"
 * in both directions.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class AuthSession(
    val sessionToken: String,
    val refreshToken: String,
    val expiresAt: Long?,
    val userId: String,
    val user: AuthUser,
) {
    /**
     * org.json drops a key when put is given null, so a null expiresAt leaves no "expiresAt" entry
     * for fromJson to read back.
     */
    fun toJson(): JSONObject {
        return JSONObject()
            .put("sessionToken", sessionToken)
            .put("refreshToken", refreshToken)
            .put("expiresAt", expiresAt)
            .put("userId", userId)
            .put("user", user.toJson())
    }

    companion object {
        fun fromAuthResponse(response: JSONObject): AuthSession {
            // The user object is taken from "user", then "data", and otherwise an empty object,
            // which gives AuthUser.fromJson no "id" to read.
            val userJson = response.optJSONObject("user") ?: response.optJSONObject("data") ?: JSONObject()
            // userId prefers the top-level "userId" and falls back to the user object's id only
            // when that value is blank.
            return AuthSession(
                sessionToken = response.requiredString("sessionToken"),
                refreshToken = response.stringValue("refreshToken"),
                expiresAt = response.longValue("expiresAt"),
                userId = response.stringValue("userId").ifBlank { userJson.requiredString("id") },
                user = AuthUser.fromJson(userJson),
            )
        }

        /**
         * Reads the shape toJson writes; if "userId" is blank and there is no "user" object,
         * userId becomes an empty string.
         */
        fun fromJson(json: JSONObject): AuthSession {
            return AuthSession(
                sessionToken = json.requiredString("sessionToken"),
                refreshToken = json.stringValue("refreshToken"),
                expiresAt = json.longValue("expiresAt"),
                userId = json.stringValue("userId").ifBlank { json.optJSONObject("user")?.requiredString("id").orEmpty() },
                user = AuthUser.fromJson(json.optJSONObject("user") ?: JSONObject()),
            )
        }
    }
}
