/*
 * Wraps named calls on NativeApiClient for tool listing and tool submissions. Each method checks
 * its arguments, trims them into the request, and parses the response with the matching
 * fromResponse factory. getTool does no call of its own; it filters the result of getTools.
 */
package cn.ralririo.app.data

class ToolRepository(
    private val apiClient: NativeApiClient = NativeApiClient()
) {
    companion object {
        /**
         * A lazily built instance on the default NativeApiClient, created on first access.
         */
        val shared by lazy { ToolRepository() }
    }

    suspend fun getTools(): ToolListEnvelope {
        val response = apiClient.call("getTools")
        return ToolListEnvelope.fromResponse(response)
    }

    suspend fun getTool(toolId: String): ManagedTool {
        require(toolId.isNotBlank()) { "toolId must not be blank" }
        // Fetches the full list on every lookup and matches against the trimmed id, so " abc "
        // finds "abc"; no match throws NativeApiException with code TOOL_NOT_FOUND.
        return getTools().tools.firstOrNull { it.id == toolId.trim() }
            ?: throw NativeApiException("工具不存在", "TOOL_NOT_FOUND")
    }

    /**
     * Generates an extra overload without sessionToken for Java callers.
     */
    @JvmOverloads
    suspend fun getMyToolSubmissions(
        userId: String,
        sessionToken: String? = null
    ): ToolSubmissionListEnvelope {
        require(userId.isNotBlank()) { "userId must not be blank" }

        val response = apiClient.call("getMyToolSubmissions") {
            put("userId", userId.trim())
            // A null or whitespace-only token leaves the key out of the request entirely.
            if (!sessionToken.isNullOrBlank()) {
                put("sessionToken", sessionToken.trim())
            }
        }
        return ToolSubmissionListEnvelope.fromResponse(response)
    }

    suspend fun submitTool(
        userId: String,
        sessionToken: String,
        draft: ToolSubmissionDraft
    ): ToolSubmissionMutationResult {
        require(userId.isNotBlank()) { "userId must not be blank" }
        require(sessionToken.isNotBlank()) { "sessionToken must not be blank" }

        val response = apiClient.call("submitTool") {
            put("userId", userId.trim())
            put("sessionToken", sessionToken.trim())
            // The draft is trimmed field by field, and a blank icon is replaced by the default.
            put("toolData", draft.toPayload())
        }
        return ToolSubmissionMutationResult.fromResponse(response)
    }

    suspend fun resubmitToolSubmission(
        userId: String,
        sessionToken: String,
        submissionId: String,
        draft: ToolSubmissionDraft
    ): ToolSubmissionMutationResult {
        require(userId.isNotBlank()) { "userId must not be blank" }
        require(sessionToken.isNotBlank()) { "sessionToken must not be blank" }
        require(submissionId.isNotBlank()) { "submissionId must not be blank" }

        val response = apiClient.call("resubmitToolSubmission") {
            put("userId", userId.trim())
            put("sessionToken", sessionToken.trim())
            // Same request as submitTool plus the id of the submission being replaced.
            put("submissionId", submissionId.trim())
            put("toolData", draft.toPayload())
        }
        return ToolSubmissionMutationResult.fromResponse(response)
    }
}
