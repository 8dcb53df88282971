/*
 * Tests PostDetailRoute on its own and as reached from InspirationFeedRoute, against the StubApi
 * server, using showScreen and the seeded post and comment from the feed package. Each write test
 * registers a new user and creates a new post, so likes and comments start from zero. Results are
 * then checked both on screen and on the server through PostRepository.
 */
package cn.ralririo.app.nativeui.detail

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextInput
import cn.ralririo.app.StubApi
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.data.PostRepository
import cn.ralririo.app.nativeui.tap
import cn.ralririo.app.nativeui.waitForText
import cn.ralririo.app.nativeui.feed.InspirationFeedRoute
import cn.ralririo.app.nativeui.feed.SEEDED_COMMENT
import cn.ralririo.app.nativeui.feed.SEEDED_POST
import cn.ralririo.app.nativeui.feed.showScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class PostDetailRouteTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Created on first use, which happens after start() has run.
     */
    private val posts by lazy { PostRepository() }

    @Before
    fun start() {
        StubApi.ensureStarted()
    }

    /** A new user and a post of theirs, shown on its detail page. */
    private fun showNewPost(): Pair<AuthSession, String> = runBlocking {
        val me = StubApi.register()
        val postId = posts.createPost(me.userId, me.sessionToken, me.user.name, "", "详情页测试", "正文", "闲聊随笔").postId
        // The new post's detail page is shown signed in as its author.
        showScreen { PostDetailRoute(postId, me.userId, me.sessionToken) }
        me to postId
    }

    /** The feed, then the detail page of the post tapped there, as the app's NavHost joins them. */
    private fun showFeedThenDetail(onOpenAuth: () -> Unit = {}) {
        // Holds the tapped post's id; because it is Compose state, setting it recomposes the
        // content from the feed to the detail page.
        var opened by mutableStateOf<String?>(null)
        showScreen {
            opened?.let { PostDetailRoute(it, onOpenAuth = onOpenAuth) }
                ?: InspirationFeedRoute(onOpenPostDetail = { opened = it }, onOpenAuth = onOpenAuth)
        }
    }

    @Test
    fun openPostFromFeedWithContentAndComments() {
        showFeedThenDetail()
        rule.tap(SEEDED_POST)
        // The seeded comment appears once the detail page has loaded.
        rule.waitForText(SEEDED_COMMENT)
        // The post body's text must contain this heading line followed by the next line.
        rule.waitForText("## 思路\n读取提示词列表", substring = true)
    }

    @Test
    fun likeThenUnlike() {
        val (me, postId) = showNewPost()
        // The like control's label carries the count, so its text changes from "点赞 0" to "已点赞 1"
        // and back.
        rule.tap("点赞 0")
        rule.waitForText("已点赞 1")
        assertEquals(true, runBlocking { posts.getPost(postId, me.userId) }.likedByMe)
        rule.tap("已点赞 1")
        rule.waitForText("点赞 0")
        // Unliking must bring the server back to zero likes and likedByMe false.
        assertEquals(0 to false, runBlocking { posts.getPost(postId, me.userId) }.let { it.likeCount to it.likedByMe })
    }

    @Test
    fun commentAndRefuseAnEmptyOne() {
        val (me, postId) = showNewPost()
        rule.tap("发表评论")
        // An empty comment is refused on screen before any text is typed.
        rule.waitForText("评论内容不能为空")
        rule.onNode(hasSetTextAction()).performTextInput("第一条评论")
        rule.tap("发表评论")
        rule.waitForText("评论已发送")
        rule.waitForText("评论 1")
        rule.waitForText("第一条评论")
        // The server must hold exactly the one comment.
        assertEquals(listOf("第一条评论"), runBlocking { posts.getPost(postId, me.userId) }.comments.map { it.content })
    }

    @Test
    fun signedOutPublishLikeAndCommentGoToAuth() {
        var authOpened = 0
        showFeedThenDetail { authOpened++ }
        // Signed out, publish, like and comment each call onOpenAuth once, and the counter adds up
        // across the three.
        rule.tap("发布灵感")
        assertEquals(1, authOpened)
        rule.tap(SEEDED_POST)
        // The substring match finds the like control whatever its count.
        rule.tap("点赞 ", substring = true)
        assertEquals(2, authOpened)
        rule.tap("登录后评论")
        assertEquals(3, authOpened)
    }
}
