/*
 * Sends named auth calls through NativeApiClient, trimming inputs first, and turns the JSON
 * replies into AuthSession, AuthUser or SendPhoneCodeResult. getCurrentUser and logout take a
 * session token. A lazily built shared instance uses the default client.
 */
package cn.ralririo.app.data

import org.json.JSONObject

class AuthRepository(
    private val apiClient: NativeApiClient = NativeApiClient(),
) {
    suspend fun sendPhoneCode(phone: String, authMode: String): SendPhoneCodeResult {
        val response = apiClient.call("sendPhoneCode") {
            put("phone", phone.trim())
            put("authMode", authMode.trim())
        }
        // A missing, zero or negative expiresIn falls back to 300 seconds (5 * 60).
        return SendPhoneCodeResult(expiresInSeconds = response.optInt("expiresIn").takeIf { it > 0 } ?: 5 * 60)
    }

    suspend fun loginWithPhoneCode(phone: String, code: String, authMode: String): AuthSession {
        val response = apiClient.call("loginWithPhoneCode") {
            put("phone", phone.trim())
            put("code", code.trim())
            put("authMode", authMode.trim())
        }
        return AuthSession.fromAuthResponse(response)
    }

    suspend fun login(account: String, password: String): AuthSession {
        val response = apiClient.call("login") {
            put("account", account.trim())
            // Only the password is sent untrimmed.
            put("password", password)
        }
        return AuthSession.fromAuthResponse(response)
    }

    suspend fun getCurrentUser(sessionToken: String): AuthUser {
        val response = apiClient.call("getUser") {
            put("sessionToken", sessionToken.trim())
        }
        // A reply without a data object yields an AuthUser built from an empty JSON object.
        return AuthUser.fromJson(response.optJSONObject("data") ?: JSONObject())
    }

    suspend fun logout(sessionToken: String, userId: String) {
        apiClient.call("logout") {
            put("sessionToken", sessionToken.trim())
            put("userId", userId.trim())
        }
    }

    companion object {
        val shared: AuthRepository by lazy { AuthRepository() }
    }
}
