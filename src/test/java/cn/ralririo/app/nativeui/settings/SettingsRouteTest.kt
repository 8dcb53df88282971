/*
 * Checks that the settings route shows the signed-in account's details and sign-out entry. It also
 * checks that turning off the first switch changes both the screen and the preferences saved by
 * NativeSettingsStore. The account comes from StubApi.signIn, and the route is composed through
 * the ScreenHost rule.
 */
package cn.ralririo.app.nativeui.settings

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import cn.ralririo.app.StubApi
import cn.ralririo.app.data.NativeSettingsStore
import cn.ralririo.app.nativeui.ScreenHost
import cn.ralririo.app.nativeui.theme.RalriRioThemeId
import cn.ralririo.app.nativeui.theme.RalriRioUiPreference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class SettingsRouteTest {
    @get:Rule
    val host = ScreenHost()

    @Test
    fun showsAccountBlockAndSavesLocalToggle() {
        StubApi.ensureStarted()
        val user = runBlocking { StubApi.signIn() }.user
        host.show {
            SettingsRoute(
                accountUser = user, uiPreference = RalriRioUiPreference(RalriRioThemeId.Magazine),
                onThemeChange = {}, onAppearanceStyleChange = {}, onOpenAuth = {}, onLogout = {}
            )
        }
        val rule = host.compose
        // Each account-block label, including the masked phone number and the sign-out entry, must
        // be present.
        listOf("林小雨", "用户", "138****0002", "已设置", "退出登录").forEach { rule.onNodeWithText(it).assertExists() }

        // the first switch is 界面动画 (animations), on by default
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.onAllNodes(isToggleable())[0].assertIsOff()
        // A new store reading from the application context proves the choice was saved, not only
        // held in UI state.
        assertFalse(NativeSettingsStore(ApplicationProvider.getApplicationContext()).readPreferences().animationsEnabled)
    }
}
