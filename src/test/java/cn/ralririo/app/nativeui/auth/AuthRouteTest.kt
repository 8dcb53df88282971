/*
 * Exercises AuthRoute in ScreenHost against the StubApi server for SMS-code and password sign-in,
 * including the automatic switches between modes. onAuthSuccess stores the resulting session in a
 * field, and signedIn waits on that field. Text fields are picked by position among nodes that
 * accept text, so the order of the form's fields is something these tests rely on.
 */
package cn.ralririo.app.nativeui.auth

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import cn.ralririo.app.StubApi
import cn.ralririo.app.data.AuthRepository
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.nativeui.ScreenHost
import cn.ralririo.app.nativeui.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class AuthRouteTest {
    @get:Rule
    val host = ScreenHost()
    /**
     * A getter, so it always refers to the host's current compose rule.
     */
    private val rule get() = host.compose
    /**
     * Null until AuthRoute calls onAuthSuccess.
     */
    private var session: AuthSession? = null

    @Before
    fun start() {
        StubApi.ensureStarted()
        host.show { AuthRoute(onAuthSuccess = { session = it }) }
    }

    /** Types into the n-th text field: phone and code for SMS, account and password otherwise. */
    private fun type(field: Int, text: String) = rule.onAllNodes(hasSetTextAction())[field].performTextReplacement(text)

    private fun signedIn(): AuthSession {
        rule.waitUntil(timeoutMillis = 10_000) { session != null }
        // The non-null assertion cannot fail here, because waitUntil throws on timeout before
        // returning.
        return session!!
    }

    @Test
    fun smsCodeSignInSwitchesUnregisteredPhoneToRegister() {
        // Five digits fail the 11-digit phone check, and the error shows at once with no request
        // sent.
        type(0, "12345")
        rule.onNodeWithText("获取验证码").performClick()
        rule.onNodeWithText("请输入正确的 11 位手机号").assertExists()

        // freshPhone returns a number with no account, so a code sign-in with it is refused and
        // the screen switches to register mode.
        val phone = StubApi.freshPhone()
        type(0, phone)
        rule.onNodeWithText("获取验证码").performClick()
        rule.waitForText("验证码已发送", substring = true)
        // the countdown has taken the chip's label
        rule.onAllNodesWithText("获取验证码").assertCountEquals(0)
        // smsCode reads back the code the server issued for this phone.
        type(1, StubApi.smsCode(phone))
        rule.onNodeWithText("进入账号").performClick()
        rule.waitForText("这个手机号还没有注册，已切到注册模式，请重新获取验证码。")

        // After the switch a new code must be requested before registering.
        rule.onNodeWithText("获取验证码").performClick()
        rule.waitForText("验证码已发送", substring = true)
        type(1, StubApi.smsCode(phone))
        rule.onNodeWithText("完成注册").performClick()
        val registered = signedIn()
        assertEquals(phone, registered.user.phone)
        // The registered session's token must be accepted by the server and resolve to the same
        // user id.
        assertEquals(registered.userId, runBlocking { AuthRepository().getCurrentUser(registered.sessionToken).id })
    }

    @Test
    fun passwordSignInAndFallbackToSmsWithoutPassword() {
        rule.onNodeWithText("密码").performClick()
        // 13800000003 is a seeded account without a password, so the screen falls back to SMS mode
        // and keeps the number in the first field.
        type(0, "13800000003")
        type(1, "anything")
        rule.onNodeWithText("进入账号").performClick()
        rule.waitForText("这个账号还没设置密码，已切到短信验证码登录。")
        rule.onAllNodes(hasSetTextAction())[0].assert(hasText("13800000003"))
        rule.onNodeWithText("获取验证码").assertExists()

        rule.onNodeWithText("密码").performClick()
        // A seeded account that has a password signs in directly and yields this user's name.
        type(0, "13800000002")
        type(1, "rain2024")
        rule.onNodeWithText("进入账号").performClick()
        assertEquals("林小雨", signedIn().user.name)
    }
}
