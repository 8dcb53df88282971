/*
 * Checks that SessionStore and UiPreferencesStore write to the app's SharedPreferences and read
 * back from them under Robolectric, and what each does with data it cannot use. Sessions are built
 * from an auth-response JSON, saved, then read through a new store instance, so the value must
 * come from preferences and not from the saving instance. Expired or malformed sessions read as
 * null and leave the "session_json" key empty. UI preferences default to the theme passed in with
 * the Dimensional style, and an unknown stored theme id falls back to that theme.
 */
package cn.ralririo.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import cn.ralririo.app.nativeui.theme.RalriRioAppearanceStyle
import cn.ralririo.app.nativeui.theme.RalriRioThemeId
import cn.ralririo.app.nativeui.theme.RalriRioUiPreference
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalStoresTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Builds a session through AuthSession.fromAuthResponse; a null expiresAt is written as
     * JSONObject.NULL, so the key is present but holds null.
     */
    private fun session(expiresAt: Long?) = AuthSession.fromAuthResponse(
        JSONObject()
            .put("sessionToken", "token-1")
            .put("expiresAt", expiresAt ?: JSONObject.NULL)
            .put("user", JSONObject().put("id", "u1").put("name", "小林").put("theme_preference", "dark")),
    )

    @Test
    fun sessionStoreReadsBackAndDropsExpiredOrUnparseableSessions() {
        val store = SessionStore(context)
        val valid = session(System.currentTimeMillis() + 60_000)
        store.saveSession(valid)
        // A new SessionStore on the same context must return an equal session, which shows the
        // data round-trips through preferences.
        assertEquals(valid, SessionStore(context).readSession())

        // An expiry one millisecond in the past makes readSession return null, and the stored JSON
        // must be gone after that read.
        store.saveSession(session(System.currentTimeMillis() - 1))
        assertNull(store.readSession())
        assertNull(context.getSharedPreferences("ralririo_native_session", Context.MODE_PRIVATE).getString("session_json", null))

        // Writes malformed JSON straight into the file and key the store uses; commit() finishes
        // the write before readSession runs.
        context.getSharedPreferences("ralririo_native_session", Context.MODE_PRIVATE).edit()
            .putString("session_json", "{not json").commit()
        assertNull(store.readSession())
        assertNull(context.getSharedPreferences("ralririo_native_session", Context.MODE_PRIVATE).getString("session_json", null))
    }

    @Test
    fun uiPreferencesStoreReadsBackAndFallsBackToTheSystemTheme() {
        val store = UiPreferencesStore(context)
        // Nothing is saved yet, so the Dark fallback comes back paired with the Dimensional style.
        assertEquals(
            RalriRioUiPreference(RalriRioThemeId.Dark, RalriRioAppearanceStyle.Dimensional),
            store.readUiPreference(RalriRioThemeId.Dark),
        )
        store.saveUiPreference(RalriRioUiPreference(RalriRioThemeId.Ocean, RalriRioAppearanceStyle.Flat))
        // A saved preference wins over the Light fallback, even when read through a new store.
        assertEquals(
            RalriRioUiPreference(RalriRioThemeId.Ocean, RalriRioAppearanceStyle.Flat),
            UiPreferencesStore(context).readUiPreference(RalriRioThemeId.Light),
        )
        // "neon" names no RalriRioThemeId, so only the theme falls back to the Light argument.
        context.getSharedPreferences("ralririo_native_ui", Context.MODE_PRIVATE).edit()
            .putString("theme_id", "neon").commit()
        assertEquals(RalriRioThemeId.Light, store.readUiPreference(RalriRioThemeId.Light).themeId)
    }
}
