/*
 * Takes one post through PostRepository against the StubApi server. The steps run in a fixed
 * order: listing seeded posts by tool and by search text, uploading an image and creating a post
 * as a newly registered user, liking and commenting as a second signed-in user, and finally
 * deleting. Each step depends on what the previous one left on the server, so the steps cannot be
 * reordered.
 */
package cn.ralririo.app.data

import cn.ralririo.app.StubApi
import java.net.URL
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PostRepositoryTest {
    @Before
    fun start() {
        StubApi.ensureStarted()
    }

    @Test
    fun postLifecycle() = runBlocking {
        val posts = PostRepository()
        // Among the seeded posts, exactly one matches the "Ollama" tool filter, and its author is
        // u-chen.
        assertEquals(listOf("u-chen"), posts.getPosts(filterTool = "Ollama").posts.map { it.authorId })
        assertTrue(posts.getPosts(searchQuery = "comfyui").posts.any { it.authorId == "u-lin" })

        val me = StubApi.register()
        val image = byteArrayOf(1, 2, 3, 4)
        // The image is sent as a base64 data URL, and fetching the returned URL must give back the
        // same four bytes.
        val url = posts.uploadImage(me.userId, me.sessionToken, "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(image), "a.jpg").url
        assertArrayEquals(image, URL(url).readBytes())
        val postId = posts.createPost(me.userId, me.sessionToken, me.user.name, "", "我的第一篇", "正文内容", "教程指南", images = listOf(url)).postId
        val mine = posts.getPosts(authorId = me.userId).posts.single()
        // The author's only post carries the returned id, and its single image becomes its
        // coverUrl.
        assertEquals(listOf(postId, url), listOf(mine.id, mine.coverUrl))

        val reader = StubApi.signIn()
        assertTrue(posts.likePost(reader.userId, reader.sessionToken, postId).liked)
        assertEquals(1, posts.addComment(reader.userId, reader.sessionToken, postId, "写得好").commentCount)
        // Reading the post with the reader's id makes likedByMe reflect that reader's like.
        val detail = posts.getPost(postId, reader.userId)
        assertTrue(detail.likedByMe)
        assertEquals(listOf("写得好"), detail.comments.map { it.content })
        // A second likePost by the same user toggles the like off.
        assertFalse(posts.likePost(reader.userId, reader.sessionToken, postId).liked)

        // StubApi.failure captures the error code; only the author may delete, so the reader gets
        // FORBIDDEN and the post stays until the author deletes it.
        assertEquals("FORBIDDEN", StubApi.failure { posts.deletePost(reader.userId, reader.sessionToken, postId) }.code)
        posts.deletePost(me.userId, me.sessionToken, postId)
        // After deletion, a lookup without a viewer id reports POST_NOT_FOUND.
        assertEquals("POST_NOT_FOUND", StubApi.failure { posts.getPost(postId) }.code)
    }
}
