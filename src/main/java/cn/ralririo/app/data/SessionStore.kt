/*
 * Keeps one auth session as JSON in private SharedPreferences. readSession parses the stored value
 * and clears it when it is corrupt or expired, so later reads return null. saveSession and
 * clearSession write with apply, which returns before the change reaches disk.
 */
package cn.ralririo.app.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

class SessionStore(context: Context) {
    /**
     * Keeping the application context means no Activity is held alive by this store.
     */
    private val appContext = context.applicationContext
    private val preferences: SharedPreferences =
        appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun readSession(): AuthSession? {
        val rawValue = preferences.getString(KEY_SESSION_JSON, null)?.trim().orEmpty()
        if (rawValue.isBlank()) return null

        val session = runCatching {
            AuthSession.fromJson(JSONObject(rawValue))
        }.getOrNull()
        // Unparseable JSON is removed so it is not parsed again on every read.
        if (session == null) {
            clearSession()
            return null
        }

        val expiresAt = session.expiresAt
        // expiresAt is compared with milliseconds, and a null or non-positive value means the
        // session never expires. For example, expiresAt 1000 with a current time of 2000 clears
        // the session.
        if (expiresAt != null && expiresAt > 0 && System.currentTimeMillis() > expiresAt) {
            clearSession()
            return null
        }
        return session
    }

    fun saveSession(session: AuthSession) {
        preferences.edit()
            .putString(KEY_SESSION_JSON, session.toJson().toString())
            .apply()
    }

    fun clearSession() {
        preferences.edit()
            .remove(KEY_SESSION_JSON)
            .apply()
    }

    companion object {
        private const val PREFERENCES_NAME = "ralririo_native_session"
        private const val KEY_SESSION_JSON = "session_json"
    }
}
