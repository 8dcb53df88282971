package cn.ralririo.app.nativeui.impact

import cn.ralririo.app.data.InfluenceCheckInResult
import cn.ralririo.app.data.InfluenceClaimPassRewardResult
import cn.ralririo.app.data.InfluenceClaimRewardResult
import cn.ralririo.app.data.InfluencePassRewardItem
import cn.ralririo.app.data.InfluenceStateSnapshot
import cn.ralririo.app.data.NativeApiException

/**
 * A null message always ends in the fallback, whether or not the throwable is a
 * NativeApiException.
 */
internal fun Throwable.asImpactUiMessage(fallback: String): String =
    when (this) {
        is NativeApiException -> message
        else -> message ?: fallback
    } ?: fallback

// Key used to track which pass reward is being claimed; a blank track counts as "free".
internal fun passRewardClaimId(level: Int, track: String): String = "${track.ifBlank { "free" }}:$level"

/**
 * Fields the result leaves null keep their current values, and an empty task list keeps the old
 * tasks. checkedInToday becomes true whatever the result holds.
 */
internal fun InfluenceStateSnapshot.withCheckInResult(result: InfluenceCheckInResult): InfluenceStateSnapshot = copy(
    credits = result.credits ?: credits,
    exp = result.exp ?: exp,
    level = result.level ?: level,
    consecutiveDays = result.consecutiveDays ?: consecutiveDays,
    checkedInToday = true,
    tasks = result.tasks.takeIf { it.isNotEmpty() } ?: tasks,
)

internal fun InfluenceStateSnapshot.withTaskRewardResult(
    taskId: String,
    result: InfluenceClaimRewardResult,
): InfluenceStateSnapshot = copy(
    credits = result.credits ?: credits,
    exp = result.exp ?: exp,
    level = result.level ?: level,
    tasks = when {
        // A non-empty server task list always wins. With no list, alreadyClaimed marks only the
        // matching task claimed locally.
        result.tasks.isNotEmpty() -> result.tasks
        result.alreadyClaimed -> tasks.map { task ->
            if (task.id == taskId) {
                task.copy(status = "claimed")
            } else {
                task
            }
        }
        else -> tasks
    },
)

internal fun InfluenceStateSnapshot.withPassRewardResult(
    level: Int,
    track: String,
    result: InfluenceClaimPassRewardResult,
): InfluenceStateSnapshot = copy(
    credits = result.credits ?: credits,
    exp = result.exp ?: exp,
    level = result.level ?: level,
    // Without a pass state from the server, mark the claimed reward locally.
    pass = result.pass ?: pass?.copy(
        rewards = pass.rewards.markClaimed(level, track),
    ),
)

/**
 * Every reward matching both level and track exactly is marked, not just the first.
 */
private fun List<InfluencePassRewardItem>.markClaimed(
    level: Int,
    track: String,
): List<InfluencePassRewardItem> = map { reward ->
    if (reward.level == level && reward.track == track) {
        reward.copy(status = "claimed")
    } else {
        reward
    }
}
