/*
 * Checks the notification center route. A new account sees its notices, the unread count and the
 * type filter, and a guest sees a sign-in card that calls onOpenAuth. open composes the route in a
 * fresh ComponentActivity with the given id and token, or nulls for a guest.
 */
package cn.ralririo.app.nativeui.notifications

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cn.ralririo.app.StubApi
import cn.ralririo.app.data.InfluenceRepository
import cn.ralririo.app.nativeui.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class NotificationCenterScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun server() {
        StubApi.ensureStarted()
    }

    private fun open(userId: String?, token: String?, onOpenAuth: () -> Unit = {}) {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            NotificationCenterRoute(currentUserId = userId, currentSessionToken = token, onOpenAuth = onOpenAuth)
        }
    }

    @Test
    fun listsTheUsersNotificationsWithUnreadCountAndFiltersByType() {
        // A new account gets a welcome (system) notice; its check-in adds a reward notice.
        val session = runBlocking {
            // also runs the check-in on the new account and still yields the session itself.
            StubApi.register().also { InfluenceRepository().checkIn(it.userId, it.sessionToken) }
        }
        open(session.userId, session.sessionToken)
        rule.waitForText("欢迎加入")
        rule.waitForText("签到成功")
        // The count of 2 is the welcome notice plus the check-in reward notice.
        rule.onNodeWithText("2 条未读").assertExists()

        // The filter chips come before the cards, whose type chips carry the same labels.
        rule.onAllNodesWithText("奖励").onFirst().performClick()
        // The reward filter must hide the system welcome and keep the check-in notice.
        rule.waitForText("欢迎加入", shown = false)
        rule.waitForText("签到成功")
    }

    @Test
    fun signedOutUserSeesTheSignInCardThatOpensAuth() {
        var authOpened = false
        // With null id and token, the route shows the sign-in card instead of loading.
        open(null, null) { authOpened = true }
        rule.waitForText("登录后查看站内消息")
        rule.onNodeWithText("去登录").performClick()
        assertTrue(authOpened)
    }
}
