/*
 * Wraps the named remote actions for posts. Each method checks its arguments, trims them, builds a
 * request body through apiClient.call and turns the JSON reply into a result type. Reads need only
 * identifiers, while every write first requires a non-blank userId and sessionToken and sends both
 * with the request. Blank optional filters are left out of the body rather than sent empty.
 * Instances hold only the client, and shared gives one lazily created repository.
 */
package cn.ralririo.app.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Collapses each run of whitespace to one space, trims, then keeps at most 88 characters, so
 * "Hello\n\n  world" becomes "Hello world".
 */
internal fun buildPostSummary(content: String): String {
    return content
        .replace(Regex("""\s+"""), " ")
        .trim()
        .take(88)
}

/**
 * The default builds a new NativeApiClient for each repository.
 */
class PostRepository(
    private val apiClient: NativeApiClient = NativeApiClient()
) {
    suspend fun getPosts(
        searchQuery: String = "",
        filterTool: String? = null,
        authorId: String? = null
    ): PostListEnvelope {
        // Omitted parameters and blank values add no key, so a call with the defaults adds no
        // fields at all.
        val response = apiClient.call("getPosts") {
            if (searchQuery.isNotBlank()) {
                put("searchQuery", searchQuery.trim())
            }
            if (!filterTool.isNullOrBlank()) {
                put("filterTool", filterTool.trim())
            }
            if (!authorId.isNullOrBlank()) {
                put("authorId", authorId.trim())
            }
        }
        return PostListEnvelope.fromResponse(response)
    }

    /**
     * userId is optional and is sent only when non-blank. A blank postId throws before any request
     * is made.
     */
    suspend fun getPost(postId: String, userId: String? = null): PostDetail {
        if (postId.isBlank()) {
            throw IllegalArgumentException("postId must not be blank")
        }

        val response = apiClient.call("getPost") {
            put("postId", postId.trim())
            if (!userId.isNullOrBlank()) {
                put("userId", userId.trim())
            }
        }
        return PostDetail.fromResponse(response)
    }

    suspend fun likePost(
        userId: String,
        sessionToken: String,
        postId: String
    ): PostLikeResult {
        // Checks run in this order, so when several arguments are blank, the first one checked is
        // the one named in the message.
        if (userId.isBlank()) {
            throw IllegalArgumentException("userId must not be blank")
        }
        if (sessionToken.isBlank()) {
            throw IllegalArgumentException("sessionToken must not be blank")
        }
        if (postId.isBlank()) {
            throw IllegalArgumentException("postId must not be blank")
        }

        val response = apiClient.call("likePost") {
            put("userId", userId.trim())
            put("sessionToken", sessionToken.trim())
            put("postId", postId.trim())
        }
        return PostLikeResult.fromResponse(response)
    }

    suspend fun addComment(
        userId: String,
        sessionToken: String,
        postId: String,
        text: String
    ): PostCommentCreateResult {
        if (userId.isBlank()) {
            throw IllegalArgumentException("userId must not be blank")
        }
        if (sessionToken.isBlank()) {
            throw IllegalArgumentException("sessionToken must not be blank")
        }
        if (postId.isBlank()) {
            throw IllegalArgumentException("postId must not be blank")
        }
        if (text.isBlank()) {
            throw IllegalArgumentException("text must not be blank")
        }

        // The comment text travels nested inside a "comment" object rather than as a top-level
        // field.
        val response = apiClient.call("addComment") {
            put("userId", userId.trim())
            put("sessionToken", sessionToken.trim())
            put("postId", postId.trim())
            put(
                "comment",
                JSONObject()
                    .put("text", text.trim())
            )
        }
        return PostCommentCreateResult.fromResponse(response)
    }

    suspend fun createPost(
        userId: String,
        sessionToken: String,
        authorName: String,
        authorAvatar: String,
        title: String,
        content: String,
        category: String,
        subCategory: String? = null,
        images: List<String> = emptyList()
    ): PostCreateResult {
        if (userId.isBlank()) {
            throw IllegalArgumentException("userId must not be blank")
        }
        if (sessionToken.isBlank()) {
            throw IllegalArgumentException("sessionToken must not be blank")
        }

        // Trimming before the blank check rejects titles and content made only of whitespace, and
        // the trimmed forms are what get sent.
        val normalizedTitle = title.trim()
        val normalizedContent = content.trim()
        if (normalizedTitle.isBlank()) {
            throw IllegalArgumentException("title must not be blank")
        }
        if (normalizedContent.isBlank()) {
            throw IllegalArgumentException("content must not be blank")
        }

        // The subcategory is normalized against the already normalized main category, so this
        // order matters.
        val normalizedCategory = normalizeMainCategory(category)
        val normalizedSubCategory = normalizeSubCategory(normalizedCategory, subCategory)
        val derivedSummary = buildPostSummary(normalizedContent)

        val response = apiClient.call("createPost") {
            put("userId", userId.trim())
            put("sessionToken", sessionToken.trim())
            // The same derived text fills both summary and aiSummary. Images are trimmed and blank
            // entries dropped, while tools, tags, prompt and poll are always sent empty or null.
            put(
                "postData",
                JSONObject()
                    .put("author", authorName.trim())
                    .put("avatar", authorAvatar.trim())
                    .put("title", normalizedTitle)
                    .put("summary", derivedSummary)
                    .put("aiSummary", derivedSummary)
                    .put("content", normalizedContent)
                    .put("images", JSONArray(images.map { it.trim() }.filter { it.isNotBlank() }))
                    .put("tools", JSONArray())
                    .put("prompt", "")
                    .put("category", normalizedCategory)
                    .put("subCategory", normalizedSubCategory)
                    .put("tags", JSONArray())
                    .put("poll", JSONObject.NULL)
            )
        }
        return PostCreateResult.fromResponse(response)
    }

    suspend fun uploadImage(
        userId: String,
        sessionToken: String,
        fileData: String,
        fileName: String
    ): PostImageUploadResult {
        if (userId.isBlank()) {
            throw IllegalArgumentException("userId must not be blank")
        }
        if (sessionToken.isBlank()) {
            throw IllegalArgumentException("sessionToken must not be blank")
        }
        // fileData is checked for blankness, but unlike every other argument it is sent untrimmed.
        if (fileData.isBlank()) {
            throw IllegalArgumentException("fileData must not be blank")
        }
        if (fileName.isBlank()) {
            throw IllegalArgumentException("fileName must not be blank")
        }

        val response = apiClient.call("uploadImage") {
            put("userId", userId.trim())
            put("sessionToken", sessionToken.trim())
            put("fileData", fileData)
            put("fileName", fileName.trim())
        }
        return PostImageUploadResult.fromResponse(response)
    }

    /**
     * Returns nothing, because the reply is discarded. Success means only that the call returned
     * without throwing.
     */
    suspend fun deletePost(
        userId: String,
        sessionToken: String,
        postId: String
    ) {
        if (userId.isBlank()) {
            throw IllegalArgumentException("userId must not be blank")
        }
        if (sessionToken.isBlank()) {
            throw IllegalArgumentException("sessionToken must not be blank")
        }
        if (postId.isBlank()) {
            throw IllegalArgumentException("postId must not be blank")
        }

        apiClient.call("deletePost") {
            put("userId", userId.trim())
            put("sessionToken", sessionToken.trim())
            put("postId", postId.trim())
        }
    }

    companion object {
        /**
         * Built on first access by Kotlin's lazy delegate, which synchronizes initialization by
         * default, so one instance is shared.
         */
        val shared: PostRepository by lazy { PostRepository() }
    }
}
