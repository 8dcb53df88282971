/*
 * Immutable row of a ranking list; avatarUrl defaults to blank and badge to absent.
 */
package cn.ralririo.app.nativeui.rankings

data class RankingEntry(
    val rank: Int,
    val title: String,
    val subtitle: String,
    val scoreLabel: String,
    val scoreValue: String,
    val momentum: String,
    val avatarUrl: String = "",
    val badge: String? = null
)
