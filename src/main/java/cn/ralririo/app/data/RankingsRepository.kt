/*
 * Fetches the OpenClaw hunt leaderboard through the native API client and parses the response.
 * Callers can share one lazily created instance.
 */
package cn.ralririo.app.data

class RankingsRepository(
    private val apiClient: NativeApiClient = NativeApiClient(),
) {
    suspend fun getOpenClawHuntLeaderboard(limit: Int = 10): OpenClawHuntLeaderboard {
        val response = apiClient.call("openclaw.getHuntLeaderboard") {
            // The server only ever receives a limit from 1 to 20, so 0 is sent as 1 and 50 is sent
            // as 20.
            put("limit", limit.coerceIn(1, 20))
        }
        return OpenClawHuntLeaderboard.fromResponse(response)
    }

    companion object {
        val shared: RankingsRepository by lazy { RankingsRepository() }
    }
}
