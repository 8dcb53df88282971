package cn.ralririo.app.data

class ProfileRepository(
    private val apiClient: NativeApiClient = NativeApiClient()
) {
    /**
     * Loads a user's public profile and stats, one action each.
     */
    suspend fun getProfileSnapshot(userId: String): ProfileSnapshot {
        val targetUserId = userId.trim()
        require(targetUserId.isNotBlank()) { "userId is required" }
        val profile = PublicUserProfile.fromResponse(apiClient.call("getUserProfile") { put("userId", targetUserId) })
        val stats = UserProfileStats.fromResponse(apiClient.call("getUserStats") { put("userId", targetUserId) })
        return ProfileSnapshot(profile = profile, stats = stats)
    }

    companion object {
        val shared: ProfileRepository by lazy { ProfileRepository() }
    }
}
