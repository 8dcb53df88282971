/*
 * Wraps the remote influence endpoints (state, leaderboard, check-in, task reward and pass reward)
 * behind suspend functions that each send one named call through NativeApiClient. Each public
 * method checks its string arguments, trims them, builds the parameter map in the call's lambda,
 * then hands the raw response to the matching result type's fromResponse parser. getState and
 * getLeaderboard are pass-through aliases. The class keeps no state besides its client, so calls
 * may run in any order.
 */
package cn.ralririo.app.data

/**
 * A caller can pass its own client. Otherwise every new instance builds a separate
 * NativeApiClient, unlike the shared instance below.
 */
class InfluenceRepository(
    private val apiClient: NativeApiClient = NativeApiClient()
) {
    suspend fun getInfluenceState(userId: String, sessionToken: String): InfluenceStateSnapshot {
        // Failing checks throw IllegalArgumentException before any network call is made.
        // Whitespace-only strings count as blank.
        require(userId.isNotBlank()) { "userId must not be blank" }
        require(sessionToken.isNotBlank()) { "sessionToken must not be blank" }

        // The values are trimmed only after the blank checks, so " abc " is sent as "abc".
        val response = apiClient.call("getInfluenceState") {
            put("userId", userId.trim())
            put("sessionToken", sessionToken.trim())
        }
        return InfluenceStateSnapshot.fromResponse(response)
    }

    suspend fun getInfluenceLeaderboard(
        userId: String,
        sessionToken: String,
        page: Int = 1,
        limit: Int = 10
    ): InfluenceLeaderboardSnapshot {
        require(userId.isNotBlank()) { "userId must not be blank" }
        require(sessionToken.isNotBlank()) { "sessionToken must not be blank" }

        val response = apiClient.call("getInfluenceLeaderboard") {
            put("userId", userId.trim())
            put("sessionToken", sessionToken.trim())
            // Out-of-range paging is clamped rather than rejected: page 0 becomes 1, limit 100
            // becomes 50, and limit 0 becomes 1.
            put("page", page.coerceAtLeast(1))
            put("limit", limit.coerceIn(1, 50))
        }

        return InfluenceLeaderboardSnapshot.fromResponse(response)
    }

    /**
     * Delegates unchanged, so it has the same checks and request as getInfluenceState.
     */
    suspend fun getState(userId: String, sessionToken: String): InfluenceStateSnapshot {
        return getInfluenceState(userId = userId, sessionToken = sessionToken)
    }

    suspend fun getLeaderboard(
        userId: String,
        sessionToken: String,
        page: Int = 1,
        limit: Int = 10
    ): InfluenceLeaderboardSnapshot {
        return getInfluenceLeaderboard(
            userId = userId,
            sessionToken = sessionToken,
            page = page,
            limit = limit
        )
    }

    suspend fun checkIn(userId: String, sessionToken: String): InfluenceCheckInResult {
        require(userId.isNotBlank()) { "userId must not be blank" }
        require(sessionToken.isNotBlank()) { "sessionToken must not be blank" }

        val response = apiClient.call("checkInInfluence") {
            put("userId", userId.trim())
            put("sessionToken", sessionToken.trim())
        }
        return InfluenceCheckInResult.fromResponse(response)
    }

    suspend fun claimReward(
        userId: String,
        sessionToken: String,
        taskId: String
    ): InfluenceClaimRewardResult {
        require(userId.isNotBlank()) { "userId must not be blank" }
        require(sessionToken.isNotBlank()) { "sessionToken must not be blank" }
        require(taskId.isNotBlank()) { "taskId must not be blank" }

        val response = apiClient.call("claimInfluenceReward") {
            put("userId", userId.trim())
            put("sessionToken", sessionToken.trim())
            put("taskId", taskId.trim())
        }
        return InfluenceClaimRewardResult.fromResponse(response)
    }

    suspend fun claimPassReward(
        userId: String,
        sessionToken: String,
        rewardLevel: Int,
        rewardTrack: String
    ): InfluenceClaimPassRewardResult {
        require(userId.isNotBlank()) { "userId must not be blank" }
        require(sessionToken.isNotBlank()) { "sessionToken must not be blank" }

        val response = apiClient.call("claimInfluencePassReward") {
            put("userId", userId.trim())
            put("sessionToken", sessionToken.trim())
            // Levels below 1 are raised to 1, so a level of -3 is sent as 1. The track string is
            // not trimmed.
            put("rewardLevel", rewardLevel.coerceAtLeast(1))
            // A blank track falls back to the free track
            put("rewardTrack", rewardTrack.ifBlank { "free" })
        }
        return InfluenceClaimPassRewardResult.fromResponse(response)
    }

    companion object {
        /**
         * Built on first access through Kotlin's default synchronized lazy, so concurrent first
         * reads get one instance.
         */
        val shared: InfluenceRepository by lazy {
            InfluenceRepository()
        }
    }
}
