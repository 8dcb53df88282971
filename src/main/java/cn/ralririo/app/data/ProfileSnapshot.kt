/*
 * Pairs a public user profile with its stats as one value.
 */
package cn.ralririo.app.data

data class ProfileSnapshot(
    val profile: PublicUserProfile,
    val stats: UserProfileStats,
)
