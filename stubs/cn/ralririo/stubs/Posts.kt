// Replacement for the app's API server (see ApiServer.kt): posts, comments, likes and images.
package cn.ralririo.stubs

import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject

internal fun ApiServer.post(id: String) =
    store.posts.firstOrNull { it.id() == id } ?: throw ApiError("POST_NOT_FOUND", "帖子不存在或已删除", 404)

private fun ApiServer.postJson(post: JSONObject, viewerId: String?): JSONObject {
    val id = post.id()
    val postComments = store.comments.filter { it.optString("postId") == id }
    val postLikes = store.likes[id].orEmpty()
    return post.copy().put("time", ago(post.at())).put("likes", postLikes.size).put("comments", postComments.size).apply {
        if (viewerId == null) {
            remove("content")
        } else {
            put("likedByMe", viewerId in postLikes)
            put("commentList", JSONArray(postComments.map { it.copy().put("time", ago(it.at())) }))
        }
    }
}

internal fun ApiServer.like(post: JSONObject, user: JSONObject, at: Long = now()): Boolean {
    val postLikes = store.likes.getOrPut(post.id()) { LinkedHashMap() }
    if (postLikes.remove(user.id()) != null) return false
    postLikes[user.id()] = at
    if (post.optString("authorId") != user.id()) {
        notify(post.optString("authorId"), "system", "收到新的点赞",
            "${user.optString("name")} 赞了你的帖子「${post.optString("title")}」", "查看帖子", at)
    }
    return true
}

internal fun ApiServer.comment(post: JSONObject, user: JSONObject, text: String, at: Long = now()): JSONObject {
    val comment = j("id" to newId("c"), "postId" to post.id(), "authorId" to user.id(), "author" to user.optString("name"),
        "avatar" to user.optString("avatar"), "text" to text, "createdAt" to at)
    store.comments += comment
    if (post.optString("authorId") != user.id()) {
        notify(post.optString("authorId"), "system", "收到新的评论",
            "${user.optString("name")} 评论了你的帖子「${post.optString("title")}」：${text.take(30)}", "查看帖子", at)
    }
    return comment
}

/** Stores a post from createPost's postData; the author is the signed-in user. */
internal fun ApiServer.addPost(user: JSONObject, data: JSONObject, at: Long = now()): JSONObject {
    val title = data.optString("title").trim()
    val content = data.optString("content").trim()
    need(title.isNotEmpty() && content.isNotEmpty(), "INVALID_POST", "标题和内容不能为空")
    val summary = data.optString("summary").trim().ifEmpty { content.replace(Regex("\\s+"), " ").take(88) }
    val post = j("id" to newId("p"), "authorId" to user.id(), "author" to data.optString("author").trim().ifEmpty { user.optString("name") },
        "authorRole" to user.optString("role", "user"), "avatar" to data.optString("avatar").trim().ifEmpty { user.optString("avatar") },
        "title" to title, "summary" to summary, "aiSummary" to summary, "content" to content,
        "images" to strList(data.opt("images")), "tools" to strList(data.opt("tools")), "tags" to strList(data.opt("tags")),
        "category" to data.optString("category").trim(), "subCategory" to data.optString("subCategory").trim(), "createdAt" to at)
    store.posts += post
    return post
}

internal fun ApiServer.registerPosts() {
    on("getPosts") { req ->
        val query = req.s("searchQuery").lowercase()
        val tool = req.s("filterTool")
        val author = req.s("authorId")
        val found = store.posts.filter { post ->
            (author.isEmpty() || post.optString("authorId") == author) &&
                (tool.isEmpty() || strList(post.opt("tools")).any { it.equals(tool, true) }) &&
                (query.isEmpty() || listOf("title", "content", "summary", "author", "tags", "category")
                    .any { post.optString(it).lowercase().contains(query) })
        }.sortedByDescending { it.at() }
        val page = req.i("page", 1).coerceAtLeast(1)
        val limit = req.i("limit", 20).coerceIn(1, 100)
        j("data" to found.drop((page - 1) * limit).take(limit).map { postJson(it, null) },
            "page" to page, "limit" to limit, "hasMore" to (found.size > page * limit))
    }
    on("getPost") { req -> j("data" to postJson(post(req.s("postId")), req.s("userId"))) }
    on("likePost") { req ->
        val user = viewer(req)
        val post = post(req.s("postId"))
        j("liked" to like(post, user), "likes" to store.likes[post.id()].orEmpty().size)
    }
    on("addComment") { req ->
        val user = viewer(req)
        val post = post(req.s("postId"))
        val text = req.obj("comment").optString("text").trim()
        need(text.isNotEmpty(), "INVALID_COMMENT", "评论内容不能为空")
        val comment = comment(post, user, text)
        j("comment" to comment.copy().put("time", ago(comment.at())),
            "comments" to store.comments.count { it.optString("postId") == post.id() })
    }
    on("createPost") { req ->
        val post = addPost(viewer(req), req.obj("postData"))
        j("postId" to post.id(), "post" to j("id" to post.id()))
    }
    on("uploadImage") { req ->
        viewer(req)
        val match = Regex("data:(image/[\\w.+-]+);base64,(.+)", RegexOption.DOT_MATCHES_ALL).matchEntire(req.json.optString("fileData").trim())
        val bytes = match?.let { runCatching { Base64.getMimeDecoder().decode(it.groupValues[2]) }.getOrNull() }
        need(bytes != null && bytes.isNotEmpty(), "INVALID_IMAGE", "图片数据无效")
        val type = match!!.groupValues[1]
        val name = "${newId("img")}.${type.substringAfter('/').replace("jpeg", "jpg")}"
        uploads[name] = type to bytes!!
        j("url" to "${req.origin}/uploads/$name")
    }
    on("deletePost") { req ->
        val user = viewer(req)
        val post = post(req.s("postId"))
        need(post.optString("authorId") == user.id(), "FORBIDDEN", "只能删除自己的帖子", 403)
        store.posts.remove(post)
        store.comments.removeAll { it.optString("postId") == post.id() }
        store.likes.remove(post.id())
        j()
    }
}
