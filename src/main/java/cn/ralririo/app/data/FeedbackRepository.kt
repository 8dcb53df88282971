/*
 * Wraps a NativeApiClient to call three feedback backend operations: listing public submissions,
 * toggling support on a submission, and submitting new feedback. Each method checks and trims its
 * inputs, fills the request fields in the call block, and passes the raw response to a
 * fromResponse factory on its result type. A lazily created shared instance is kept in the
 * companion object.
 */
package cn.ralririo.app.data

import org.json.JSONObject

class FeedbackRepository(
    private val apiClient: NativeApiClient = NativeApiClient(),
) {
    suspend fun getPublicFeedbackSubmissions(
        userId: String? = null,
        status: FeedbackStatusFilter = FeedbackStatusFilter.ALL,
        keyword: String = "",
    ): PublicFeedbackFeed {
        val response = apiClient.call("getPublicFeedbackSubmissions") {
            put("feedbackStatus", status.requestValue)
            // A blank userId is left out rather than sent empty; for example, "  " trims to "" and
            // no userId field is added.
            userId?.trim()?.takeIf { it.isNotEmpty() }?.let { put("userId", it) }
            keyword.trim().takeIf { it.isNotEmpty() }?.let { put("keyword", it) }
        }
        return PublicFeedbackFeed.fromResponse(response)
    }

    /**
     * Passes its arguments unchanged to getPublicFeedbackSubmissions, so both names send the same
     * request.
     */
    suspend fun getPublicSubmissions(
        userId: String? = null,
        status: FeedbackStatusFilter = FeedbackStatusFilter.ALL,
        keyword: String = "",
    ): PublicFeedbackFeed {
        return getPublicFeedbackSubmissions(
            userId = userId,
            status = status,
            keyword = keyword,
        )
    }

    suspend fun toggleSupport(
        userId: String,
        sessionToken: String,
        submissionId: String,
    ): FeedbackSupportResult {
        // These checks fail with IllegalArgumentException before any network call; the values are
        // trimmed only when they are sent.
        require(userId.isNotBlank()) { "userId must not be blank" }
        require(sessionToken.isNotBlank()) { "sessionToken must not be blank" }
        require(submissionId.isNotBlank()) { "submissionId must not be blank" }
        val response = apiClient.call("toggleFeedbackSupport") {
            put("userId", userId.trim())
            put("sessionToken", sessionToken.trim())
            put("submissionId", submissionId.trim())
        }
        return FeedbackSupportResult.fromResponse(response)
    }

    suspend fun submitFeedback(
        userId: String,
        sessionToken: String,
        draft: FeedbackSubmissionDraft,
    ): FeedbackSubmissionReceipt {
        require(userId.isNotBlank()) { "userId must not be blank" }
        require(sessionToken.isNotBlank()) { "sessionToken must not be blank" }
        // The checks below run on the normalized draft, so they see whatever normalized() produces
        // rather than the raw input.
        val normalizedDraft = draft.normalized()
        require(normalizedDraft.content.isNotBlank()) { "content must not be blank" }
        require(normalizedDraft.pageSection.isNotBlank()) { "pageSection must not be blank" }

        val response = apiClient.call("submitFeedback") {
            put("userId", userId.trim())
            put("sessionToken", sessionToken.trim())
            put("content", normalizedDraft.content)
            put("pageSection", normalizedDraft.pageSection)
            normalizedDraft.pagePath.takeIf { it.isNotBlank() }?.let { put("pagePath", it) }
            normalizedDraft.pageTitle.takeIf { it.isNotBlank() }?.let { put("pageTitle", it) }
            // Element mode is sent only when the draft asks for it and also has a target; a draft
            // with feedbackMode "element" but a null elementTarget is sent as "manual".
            put(
                "feedbackMode",
                if (
                    normalizedDraft.feedbackMode == "element" &&
                    normalizedDraft.elementTarget != null
                ) {
                    "element"
                } else {
                    "manual"
                },
            )
            // This uses the same condition as feedbackMode, so elementTarget is present exactly
            // when "element" is sent.
            normalizedDraft.elementTarget?.takeIf {
                normalizedDraft.feedbackMode == "element"
            }?.let { put("elementTarget", it.toJson()) }
        }

        return FeedbackSubmissionReceipt.fromResponse(response)
    }

    companion object {
        /**
         * A single instance with the default client, created on first access.
         */
        val shared: FeedbackRepository by lazy { FeedbackRepository() }
    }
}

/**
 * Serializes the target into a nested JSON object with the five fields under the names shown.
 */
private fun FeedbackElementTarget.toJson(): JSONObject =
    JSONObject()
        .put("tagName", tagName)
        .put("selector", selector)
        .put("label", label)
        .put("text", text)
        .put("role", role)
