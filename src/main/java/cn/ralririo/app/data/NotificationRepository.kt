/*
 * Fetches a user's notifications by sending the trimmed user id and session token in a
 * "getNotifications" call through NativeApiClient, then parsing the reply with
 * NotificationFeed.fromResponse.
 */
package cn.ralririo.app.data

class NotificationRepository(
    private val apiClient: NativeApiClient = NativeApiClient(),
) {
    suspend fun getNotifications(
        userId: String,
        sessionToken: String,
    ): NotificationFeed {
        // Blank arguments throw IllegalArgumentException before any network call is made.
        require(userId.isNotBlank()) { "userId must not be blank" }
        require(sessionToken.isNotBlank()) { "sessionToken must not be blank" }

        val response = apiClient.call(action = "getNotifications") {
            put("userId", userId.trim())
            put("sessionToken", sessionToken.trim())
        }
        return NotificationFeed.fromResponse(response)
    }

    companion object {
        val shared: NotificationRepository by lazy { NotificationRepository() }
    }
}
