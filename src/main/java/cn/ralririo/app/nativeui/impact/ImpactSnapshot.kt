/*
 * Holds the figures, texts and lists for one view of a user's influence: level, credits,
 * experience, progress, summary, benefits, actions and leaderboard rows.
 */
package cn.ralririo.app.nativeui.impact

internal data class ImpactSnapshot(
    val isGuest: Boolean,
    val level: Int,
    val credits: Int,
    val exp: Int,
    val progressPercent: Int,
    val summary: String,
    val benefits: List<ImpactBenefit>,
    val actions: List<ImpactAction>,
    val leaderboardRows: List<ImpactLeaderboardRow>,
)
