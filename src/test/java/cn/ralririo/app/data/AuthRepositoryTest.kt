/*
 * Exercises AuthRepository against the local API server that StubApi starts. The tests cover
 * phone-code registration and logout, password login, a token used for another account, and the
 * server's error codes and messages. Fresh phone numbers keep each run's accounts new, while the
 * seeded accounts supply the password cases.
 */
package cn.ralririo.app.data

import cn.ralririo.app.StubApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private lateinit var auth: AuthRepository

    @Before
    fun start() {
        // This must run before AuthRepository first reads ApiConfig, or the check inside
        // ensureStarted fails.
        StubApi.ensureStarted()
        auth = AuthRepository()
    }

    @Test
    fun phoneCodeRegistersAndSessionLastsUntilLogout() = runBlocking {
        val phone = StubApi.freshPhone()
        // 300 seconds is the five minutes for which the server accepts the code.
        assertEquals(300, auth.sendPhoneCode(phone, "register").expiresInSeconds)
        val session = auth.loginWithPhoneCode(phone, StubApi.smsCode(phone), "register")
        // An account created by SMS code has no password.
        assertFalse(session.user.hasPassword)
        assertTrue(session.expiresAt!! > System.currentTimeMillis())
        assertEquals(phone, auth.getCurrentUser(session.sessionToken).phone)

        auth.logout(session.sessionToken, session.userId)
        // Logout removes the token on the server, so the same session is rejected afterwards.
        assertEquals("UNAUTHENTICATED", StubApi.failure { auth.getCurrentUser(session.sessionToken) }.code)
    }

    @Test
    fun passwordLoginAndTheSessionOfAnotherUser() = runBlocking {
        val admin = StubApi.signIn("13800000001", "admin2024")
        assertEquals("admin", admin.user.role)
        assertTrue(admin.user.hasPassword)
        val other = StubApi.signIn()
        // The admin's token is sent with the other user's id, and the server rejects any token
        // whose owner differs from the sent userId.
        val mismatch = StubApi.failure { NotificationRepository().getNotifications(other.userId, admin.sessionToken) }
        assertEquals("SESSION_MISMATCH", mismatch.code)
    }

    @Test
    fun failedSignInsCarryTheServerCodeAndMessage() = runBlocking {
        val phone = StubApi.freshPhone()
        auth.sendPhoneCode(phone, "login")
        // In "login" mode, an unregistered phone is refused even when its code is valid.
        val unknown = StubApi.failure { auth.loginWithPhoneCode(phone, StubApi.smsCode(phone), "login") }
        assertEquals("ACCOUNT_NOT_FOUND", unknown.code)

        // 13800000003 is the seeded account without a password.
        assertEquals("PASSWORD_LOGIN_UNAVAILABLE", StubApi.failure { auth.login("13800000003", "any") }.code)
        val wrong = StubApi.failure { auth.login("13800000002", "rain2025") }
        // A wrong password gets the same code and message as an unknown account.
        assertEquals("INVALID_CREDENTIALS", wrong.code)
        assertEquals("账号或密码错误", wrong.message)
    }
}
