/*
 * Tests the events list and event detail screens against StubApi's seeded spring, workshop and
 * winter events. They run in bare ComponentActivity instances with a LocalUriHandler that records
 * opened URIs in openedUris. show sets the content and idles the main looper so the first
 * composition runs, and later checks poll for text. Event filtering is also checked directly
 * through filterEvents with a fixed clock.
 */
package cn.ralririo.app.nativeui.events

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.assertAll
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasNoClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import cn.ralririo.app.StubApi
import cn.ralririo.app.data.CommunityEvent
import cn.ralririo.app.data.EventRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The events list and the event detail page, hosted as the app hosts them, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class EventsScreensTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Records URIs in the order they are opened, across every show within one test.
     */
    private val openedUris = mutableListOf<String>()
    private val spring = "春季 AI 创作挑战赛"
    private val workshop = "ComfyUI 线上工作坊"
    private val winter = "冬日速写接力"

    @Before
    fun start() {
        StubApi.ensureStarted()
    }

    private fun show(content: @Composable () -> Unit) {
        val recorder = object : UriHandler {
            override fun openUri(uri: String) {
                openedUris += uri
            }
        }
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            CompositionLocalProvider(LocalUriHandler provides recorder, content = content)
        }
        // Idling the main looper composes the content before the rule's first query.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Exact-text match with no wait.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String) = rule.waitUntil(10_000) { shown(text) }

    /** Taps the first clickable node showing [text] (filter chips come before the cards' status pills). */
    private fun tap(text: String) {
        rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
        // waitForIdle lets the tap's recomposition finish before the next assertion reads the
        // screen.
        rule.waitForIdle()
    }

    /**
     * Filters the three known titles in a fixed order, so it checks which are shown rather than
     * their order on screen.
     */
    private fun assertTitles(vararg titles: String) =
        assertEquals(titles.toList(), listOf(spring, workshop, winter).filter(::shown))

    @Test
    fun browseFilterSearchAndClear() {
        show { EventsRoute(onOpenEvent = {}) }
        waitFor(spring)
        assertTitles(spring, workshop, winter)
        // Each status filter leaves exactly one seeded event.
        tap(ONGOING_EVENT_FILTER)
        assertTitles(spring)
        tap(UPCOMING_EVENT_FILTER)
        assertTitles(workshop)
        tap(ENDED_EVENT_FILTER)
        assertTitles(winter)
        tap(ALL_EVENT_FILTER)
        // The lowercase query still matches the ComfyUI workshop title.
        rule.onNode(hasSetTextAction()).performTextInput("comfyui")
        assertTitles(workshop)
        // Clearing the search brings all three events back.
        tap("清空")
        assertTitles(spring, workshop, winter)
    }

    @Test
    fun detailShowsRulesPrizesGuideShowcaseAndLeaderboard() {
        // Only the event id is given, so the detail page is shown signed out.
        show { EventDetailRoute(eventId = "e-spring") }
        waitFor(spring)
        listOf("badge-spring", "1. 作品须为本人原创", "一等奖", "2000 积分", "参与方式", "报名成功后，在灵感广场发布作品即可参赛。",
            "提交作品", "春日樱花街", "参赛作品：雨后的竹林", "#1", "林小雨", "60 分", "#2", "35 分")
            .forEach { assertTrue(it, shown(it)) }
        tap("去发布")
        tap("风筝与少年")
        // The publish control opens the site's create page, and the showcase card opens a post
        // page on the site.
        assertEquals("https://www.app.example/create", openedUris[0])
        assertTrue(openedUris[1], openedUris[1].startsWith("https://www.app.example/posts/"))
    }

    @Test
    fun signedInUserJoinsOnce() {
        val me = runBlocking { StubApi.register() }
        // Reads the participant count before joining, signed out.
        val before = runBlocking { EventRepository().getEvent("e-spring") }.participants
        // onRequireAuth throws, so the test fails if a signed-in user is sent to auth.
        show { EventDetailRoute("e-spring", me.userId, me.sessionToken, onRequireAuth = { error("signed in") }) }
        waitFor("立即报名")
        tap("立即报名")
        waitFor("报名成功")
        // The shown participant count rises by exactly one.
        assertTrue(shown("${before + 1} 人参与"))
        // Joined: the join chip no longer takes taps, so a second join can't be sent.
        rule.onAllNodesWithText("已报名").assertAll(hasNoClickAction())
        // A signed-in read must report the user as joined, with the count increased by one.
        val after = runBlocking { EventRepository().getEvent("e-spring", me.userId, me.sessionToken) }
        assertTrue(after.isJoined)
        assertEquals(before + 1, after.participants)
    }

    @Test
    fun signedOutUserIsSentToAuth() {
        var authRequests = 0
        show { EventDetailRoute("e-spring", onRequireAuth = { authRequests++ }) }
        waitFor("立即报名")
        tap("立即报名")
        assertEquals(1, authRequests)
        // A signed-out tap reaches no join, so no success message appears.
        assertFalse(shown("报名成功"))
    }

    @Test
    fun officialJoinLinkAndCardOpen() {
        val openedEvents = mutableListOf<String>()
        show { EventsRoute(onOpenEvent = { openedEvents += it }) }
        waitFor("官方报名页")
        tap("官方报名页")
        // useUnmergedTree reaches the title text node inside the card.
        rule.onNodeWithText(spring, useUnmergedTree = true).performClick()
        // The official link goes through the URI handler, while the card opens the event by id
        // through onOpenEvent.
        assertEquals(listOf("https://www.app.example/events/e-spring/join"), openedUris)
        assertEquals(listOf("e-spring"), openedEvents)
    }

    @Test
    fun eventsEndingTogetherPutTheNewerFirst() {
        // Builds events from JSON with only an id and times; both events share start and end and
        // differ only in createdAt.
        fun ended(id: String, createdAt: Long) =
            CommunityEvent.fromJson(JSONObject().put("id", id).put("startAt", 1_000L).put("endAt", 2_000L).put("createdAt", createdAt))
        // With now at 5000, past both end times of 2000, both events have ended and remain under
        // the All filter with an empty query.
        val sorted = filterEvents(listOf(ended("newer", 20), ended("older", 10)), ALL_EVENT_FILTER, "", now = 5_000L)
        assertEquals(listOf("newer", "older"), sorted.map { it.id })
    }
}
