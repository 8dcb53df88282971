/*
 * Holds one leaderboard entry's rank, name, level and credits.
 */
package cn.ralririo.app.nativeui.impact

internal data class ImpactLeaderboardRow(
    val rank: Int,
    val name: String,
    val level: Int,
    val credits: Int,
)
