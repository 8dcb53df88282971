/*
 * Holds season pass level, experience and reward list; the empty companion object lets fromJson be
 * attached as an extension.
 */
package cn.ralririo.app.data

data class InfluencePassState(
    val seasonKey: String,
    val seasonLabel: String,
    val premiumUnlocked: Boolean,
    val level: Int,
    val maxLevel: Int,
    val exp: Int,
    val currentLevelStartExp: Int,
    val nextLevelExp: Int,
    val progressPercent: Int,
    val resetAt: Long,
    val rewards: List<InfluencePassRewardItem>
) {
    companion object
}
