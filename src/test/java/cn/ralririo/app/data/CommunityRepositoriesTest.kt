/*
 * Runs the chat, event, feedback, tool and notification repositories against the local API server.
 * Each test acts as a user freshly registered in @Before, so that user's counts, submissions and
 * notifications start empty. The server's state lives for the whole JVM and is shared between
 * tests. For that reason, shared figures such as an event's participant count are checked relative
 * to an earlier read, not against fixed numbers.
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
class CommunityRepositoriesTest {
    private lateinit var me: AuthSession

    @Before
    fun start() = runBlocking {
        StubApi.ensureStarted()
        // A new account per test keeps one test's joins, submissions and notifications out of
        // another's assertions.
        me = StubApi.register()
    }

    @Test
    fun chatStoresMessagesAndTheMentionedBotAnswers() = runBlocking {
        val chat = ChatRepository()
        assertEquals(listOf("general", "showcase"), chat.getChannels().channels.map { it.id })
        // The time of the newest existing message lets the later fetch return only what this test
        // adds.
        val since = chat.getChatMessages("general").messages.last().createdAt!!
        assertEquals(1, chat.saveChatMessage(me.sessionToken, me.userId, "", "", "general", "@小R 你好").mentionReplies)
        val fresh = chat.getChatMessages("general", me.userId, since = since).messages
        // The user's own message comes first, then the reply from bot-r, which is the one reply
        // counted in mentionReplies.
        assertEquals(listOf(me.userId, "bot-r"), fresh.map { it.userId })
        assertTrue(fresh[1].isBot && fresh[1].text.contains("你好"))
        assertTrue(chat.getChatPresence("general").channelUsers.any { it.userId == me.userId })
    }

    @Test
    fun eventJoinCountsOncePerUser() = runBlocking {
        val events = EventRepository()
        val before = events.getEvent("e-spring", me.userId, me.sessionToken)
        assertFalse(before.isJoined)
        val joined = events.joinEvent("e-spring", me.userId, me.sessionToken)
        // The count is compared with the earlier read because other users may already have joined.
        assertEquals(before.participants + 1, joined.participants)
        // A repeated join is reported as alreadyJoined and does not add to the count.
        assertTrue(events.joinEvent("e-spring", me.userId, me.sessionToken).alreadyJoined)
        assertTrue(events.getEvent("e-spring", me.userId, me.sessionToken).isJoined)
        // A read without user or token sees the same count as the signed-in read.
        assertEquals(joined.participants, events.getEvent("e-spring").participants)
        assertEquals(listOf("e-meetup"), events.getEvents(status = "pending").events.map { it.id })
        // e-meetup is listed under the pending filter, yet reading it as a single event gives
        // EVENT_NOT_FOUND.
        assertEquals("EVENT_NOT_FOUND", StubApi.failure { events.getEvent("e-meetup") }.code)

        val showcase = events.getEventShowcase("e-spring")
        assertEquals(3, showcase.items.map { it.showcaseId }.toSet().size)
        assertEquals(listOf("u-lin" to 60, "u-chen" to 35), showcase.leaderboard.map { it.userId to it.score })
    }

    @Test
    fun feedbackIsFilteredAndSupportToggles() = runBlocking {
        val feedback = FeedbackRepository()
        val receipt = feedback.submitFeedback(me.userId, me.sessionToken, FeedbackSubmissionDraft("希望增加夜间提醒 ${me.userId}", "设置"))
        assertEquals(FeedbackStatusFilter.PENDING, receipt.status)
        // single() holds because this fresh user has exactly one pending item.
        val item = feedback.getPublicFeedbackSubmissions(me.userId, FeedbackStatusFilter.PENDING, me.userId).items.single()
        assertEquals(receipt.submissionId, item.id)
        val supported = feedback.toggleSupport(me.userId, me.sessionToken, item.id)
        // The first toggle adds support, giving 1 supporter and viewerSupported true, and the
        // second toggle takes it away again.
        assertEquals(1 to true, supported.supportCount to supported.viewerSupported)
        assertFalse(feedback.toggleSupport(me.userId, me.sessionToken, item.id).viewerSupported)
        val approved = feedback.getPublicFeedbackSubmissions(status = FeedbackStatusFilter.APPROVED).items
        assertEquals(setOf(FeedbackStatusFilter.APPROVED), approved.map { it.status }.toSet())
    }

    @Test
    fun toolSubmissionAndResubmission() = runBlocking {
        val tools = ToolRepository()
        assertEquals("ComfyUI", tools.getTools().tools.first().name)
        val draft = ToolSubmissionDraft("绘图小助手", "图像生成", "https://tools.app.example/draw", "一句话出图。", "")
        val result = tools.submitTool(me.userId, me.sessionToken, draft)
        // A new account starts at 0 credits, so the reward of 10 is also the whole balance.
        assertEquals(10 to 10, result.rewardCredits to result.credits)
        val submission = tools.getMyToolSubmissions(me.userId, me.sessionToken).submissions.single()
        assertEquals(listOf(result.submissionId, "pending", "🚀"), listOf(submission.id, submission.status, submission.icon))
        tools.resubmitToolSubmission(me.userId, me.sessionToken, submission.id, draft.copy(name = "绘图助手"))
        // Reading with the user id alone, without a token, still returns the renamed submission.
        assertEquals("绘图助手", tools.getMyToolSubmissions(me.userId).submissions.single().name)
        // A url of "draw" is rejected by the server with INVALID_TOOL.
        val invalid = StubApi.failure { tools.submitTool(me.userId, me.sessionToken, draft.copy(url = "draw")) }
        assertEquals("INVALID_TOOL", invalid.code)
    }

    @Test
    fun notificationsComeFromWhatHappenedToTheUser() = runBlocking {
        val postId = PostRepository().createPost(me.userId, me.sessionToken, "", "", "通知测试", "内容", "闲聊随笔").postId
        val reader = StubApi.signIn()
        PostRepository().likePost(reader.userId, reader.sessionToken, postId)
        EventRepository().joinEvent("e-workshop", me.userId, me.sessionToken)
        val feed = NotificationRepository().getNotifications(me.userId, me.sessionToken).notifications
        // Newest first: the event join, then the like from reader, then the welcome message
        // created at registration.
        assertEquals(listOf(NotificationType.EVENT, NotificationType.SYSTEM, NotificationType.SYSTEM), feed.map { it.type })
        // The first fetch returns copies made before the server marks the items read, so none of
        // them shows as read yet.
        assertTrue(feed[1].content.contains(reader.user.name) && feed.none { it.read })
        // The first fetch marked every notification read, so the second fetch shows all of them as
        // read.
        assertTrue(NotificationRepository().getNotifications(me.userId, me.sessionToken).notifications.all { it.read })
    }
}
