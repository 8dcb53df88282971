/*
 * Builds an ImpactSnapshot from the session user, optional influence state and an optional
 * leaderboard. A null user yields a fixed guest snapshot at level 1 with canned texts. Otherwise
 * each figure prefers the state value over the user record. Progress prefers the season pass
 * percentage. Summary, benefits and actions come from private helpers that fall back to fixed
 * texts when state or tasks are missing.
 */
package cn.ralririo.app.nativeui.impact

import cn.ralririo.app.data.AuthUser
import cn.ralririo.app.data.InfluenceLeaderboardUser
import cn.ralririo.app.data.InfluenceMetricsSummary
import cn.ralririo.app.data.InfluenceStateSnapshot
import cn.ralririo.app.data.InfluenceTaskItem
import kotlin.math.roundToInt

/**
 * Each level needs level × 120 exp. Exp is wrapped by that capacity and turned into a rounded
 * percentage. For example, level 2 with 300 exp gives capacity 240, remainder 60, and 25%. Level
 * below 1 counts as 1, and negative exp counts as 0.
 */
internal fun computeImpactProgress(level: Int, exp: Int): Int {
    val safeLevel = level.coerceAtLeast(1)
    val levelCapacity = safeLevel * 120
    // The modulo keeps only the part of exp above the last full capacity, so the result stays
    // below 100.
    val boundedExp = exp.coerceAtLeast(0) % levelCapacity
    return ((boundedExp.toFloat() / levelCapacity) * 100f).roundToInt().coerceIn(0, 100)
}

internal fun buildImpactSnapshot(
    sessionUser: AuthUser?,
    state: InfluenceStateSnapshot? = null,
    leaderboard: List<InfluenceLeaderboardUser>? = null,
): ImpactSnapshot {
    if (sessionUser == null) {
        return ImpactSnapshot(
            isGuest = true,
            level = 1,
            credits = 0,
            exp = 0,
            progressPercent = 0,
            summary = "登录后就能同步你的签到、任务、活动参与和影响力奖励进度。",
            benefits = listOf(
                ImpactBenefit("成长任务", "每天签到、发帖、互动都能形成清晰的成长路线。"),
                ImpactBenefit("奖励领取", "任务完成后可直接查看可领取奖励和本月推进情况。"),
                ImpactBenefit("长期权益", "影响力不只看点赞，还会看持续参与和协作贡献。"),
            ),
            actions = listOf(
                ImpactAction("登录同步进度", "登录后同步等级、积分和任务进度。", "立即开始"),
                ImpactAction("连续签到", "先把最容易稳定获得的成长值拿下来。", "+签到奖励"),
                ImpactAction("发布内容", "教程、工具、案例都能进入长期贡献池。", "+内容影响力"),
            ),
            leaderboardRows = emptyList(),
        )
    }

    // Without state, level, credits and exp all come from the user record.
    val resolvedLevel = state?.level ?: sessionUser.level
    val resolvedCredits = state?.credits ?: sessionUser.credits
    val resolvedExp = state?.exp ?: sessionUser.exp
    val pass = state?.pass
    // A server-supplied pass percentage wins; the local formula is used only when there is no
    // state or no pass.
    val resolvedProgressPercent = pass?.progressPercent ?: computeImpactProgress(resolvedLevel, resolvedExp)
    val summary = state?.summary
    val resolvedActions = buildImpactActions(state?.tasks)
    val resolvedBenefits = buildImpactBenefits(state)
    val resolvedSummary = buildImpactSummary(
        level = resolvedLevel,
        consecutiveDays = state?.consecutiveDays ?: 0,
        summary = summary,
    )

    return ImpactSnapshot(
        isGuest = false,
        level = resolvedLevel,
        credits = resolvedCredits,
        exp = resolvedExp,
        progressPercent = resolvedProgressPercent,
        summary = resolvedSummary,
        benefits = resolvedBenefits,
        actions = resolvedActions,
        leaderboardRows = leaderboard.orEmpty().take(3).map { it.toImpactLeaderboardRow() },
    )
}

private fun buildImpactSummary(
    level: Int,
    consecutiveDays: Int,
    summary: InfluenceMetricsSummary?,
): String {
    val postCount = summary?.postsCountMonthly ?: 0
    val chatCount = summary?.chatCountMonthly ?: 0
    // The statistics sentence appears only if at least one of streak, posts or chats is positive;
    // with all three zero, a generic encouragement is shown instead.
    if (consecutiveDays <= 0 && postCount <= 0 && chatCount <= 0) {
        return "你当前已进入 Lv.$level 成长阶段，继续保持签到、内容更新和协作参与，就能稳步抬高影响力。"
    }
    return "你当前已进入 Lv.$level 成长阶段，连续签到 $consecutiveDays 天，本月已完成 $postCount 次内容贡献、$chatCount 次聊天互动。"
}

private fun buildImpactBenefits(state: InfluenceStateSnapshot?): List<ImpactBenefit> {
    if (state == null) {
        return listOf(
            ImpactBenefit("创作曝光", "高质量内容、活动联动和长期更新会得到更稳定的站内承接。"),
            ImpactBenefit("任务奖励", "完成签到、互动和内容任务后，奖励会在这里集中展示。"),
            ImpactBenefit("协作权重", "参与答疑、反馈复现和活动协作时，长期贡献会被持续累计。"),
        )
    }
    // Here state is non-null, so its summary is read directly without the helper's zero defaults.
    val summary = state.summary
    val pass = state.pass
    return listOf(
        ImpactBenefit(
            title = "签到与节奏",
            detail = if (state.isCheckedInToday) {
                "今天已签到，当前连续 ${state.consecutiveDays} 天。把节奏保持住，长期成长会更稳。"
            } else {
                "今天还没签到，当前连续 ${state.consecutiveDays} 天。先把最容易丢的成长值拿下来。"
            },
        ),
        ImpactBenefit(
            title = "内容与互动",
            detail = "本月内容 ${summary.postsCountMonthly} 条，聊天互动 ${summary.chatCountMonthly} 次，获赞 ${summary.likesCountMonthly} 次。",
        ),
        ImpactBenefit(
            title = "赛季通行证",
            detail = pass?.let { "${it.seasonLabel} 当前 ${it.level}/${it.maxLevel} 级，进度 ${it.progressPercent}% 。" }
                ?: "赛季数据准备中，稍后可在这里查看奖励领取和进度状态。",
        ),
    )
}

/**
 * The sort is stable, so tasks of equal priority keep their input order before the first three are
 * taken. For example, statuses claimed, completed, other, in-progress become completed,
 * in-progress, claimed.
 */
private fun buildImpactActions(tasks: List<InfluenceTaskItem>?): List<ImpactAction> {
    val sortedTasks = tasks.orEmpty()
        .sortedByDescending { task -> impactTaskPriority(task.status) }
        .take(3)
    if (sortedTasks.isEmpty()) {
        return listOf(
            ImpactAction("完成今日签到", "把最容易丢失的日常成长值先收住。", "+基础成长"),
            ImpactAction("补齐一条内容贡献", "发教程、案例或工具说明都算有效推进。", "+内容奖励"),
            ImpactAction("处理一条社区协作", "去消息中心、反馈页或活动页完成一次协作。", "+协作权重"),
        )
    }
    return sortedTasks.map { task ->
        ImpactAction(
            title = task.title,
            detail = task.description.ifBlank {
                "当前进度 ${task.progress}/${task.total}，任务周期 ${task.period}。"
            },
            rewardLabel = "+${task.reward} 奖励",
        )
    }
}

private fun impactTaskPriority(status: String): Int {
    // Status match ignores case. Unknown statuses rank lowest but are still shown. The words are
    // InfluenceTaskItem's: "completed" is claimable, "claimed" is done.
    return when (status.lowercase()) {
        "completed" -> 4
        "in-progress" -> 3
        "claimed" -> 2
        else -> 1
    }
}

/**
 * Copies rank, name, level and credits field for field; nothing is recomputed.
 */
private fun InfluenceLeaderboardUser.toImpactLeaderboardRow(): ImpactLeaderboardRow {
    return ImpactLeaderboardRow(
        rank = rank,
        name = name,
        level = level,
        credits = credits,
    )
}
