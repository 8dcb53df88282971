/*
 * Turns JSON objects into the influence data classes: tasks, activity metrics, season pass state
 * with its reward items, and reset cycles. Each parser is a fromJson extension on the target
 * class's empty companion object and reads fields through shared JSONObject value helpers. Blank
 * strings get fixed defaults, and counts that must be positive are raised to 1. Pass state parsing
 * hands every element of its rewards array to the reward item parser.
 */
package cn.ralririo.app.data

import org.json.JSONObject

/**
 * A total of 0 or less becomes 1, so progress divided by total has a nonzero divisor. Blank status
 * defaults to locked and blank period to once.
 */
internal fun InfluenceTaskItem.Companion.fromJson(json: JSONObject): InfluenceTaskItem =
    InfluenceTaskItem(
        id = json.stringValue("id"),
        title = json.stringValue("title").ifBlank { "未命名任务" },
        description = json.stringValue("description"),
        reward = json.intValue("reward"),
        requiredLevel = json.intValue("requiredLevel"),
        progress = json.intValue("progress"),
        total = json.intValue("total").takeIf { it > 0 } ?: 1,
        status = json.stringValue("status").ifBlank { "locked" },
        period = json.stringValue("period").ifBlank { "once" },
        cycleKey = json.stringValue("cycleKey")
    )

/**
 * A null argument is swapped for an empty object, so all thirteen counters are still read through
 * intValue, getting whatever it returns for absent keys.
 */
internal fun InfluenceMetricsSummary.Companion.fromJson(json: JSONObject?): InfluenceMetricsSummary {
    val data = json ?: JSONObject()
    return InfluenceMetricsSummary(
        postsCountDaily = data.intValue("postsCountDaily"),
        postsCountWeekly = data.intValue("postsCountWeekly"),
    postsCountMonthly = data.intValue("postsCountMonthly"),
    checkInsCountDaily = data.intValue("checkInsCountDaily"),
    checkInsCountWeekly = data.intValue("checkInsCountWeekly"),
    checkInsCountMonthly = data.intValue("checkInsCountMonthly"),
    likesCountDaily = data.intValue("likesCountDaily"),
    likesCountWeekly = data.intValue("likesCountWeekly"),
    likesCountMonthly = data.intValue("likesCountMonthly"),
    chatCountDaily = data.intValue("chatCountDaily"),
    chatCountWeekly = data.intValue("chatCountWeekly"),
    chatCountMonthly = data.intValue("chatCountMonthly"),
    followingCount = data.intValue("followingCount")
)
}

/**
 * progressPercent is clamped to 0..100, so 130 reads as 100 and -5 as 0. level and maxLevel below
 * 1 become 1, a null resetAt becomes 0L, and rewards keep the order toObjectList returns.
 */
internal fun InfluencePassState.Companion.fromJson(json: JSONObject): InfluencePassState =
    InfluencePassState(
        seasonKey = json.stringValue("seasonKey"),
        seasonLabel = json.stringValue("seasonLabel").ifBlank { "本月赛季" },
        premiumUnlocked = json.booleanValue("premiumUnlocked"),
        level = json.intValue("level").takeIf { it > 0 } ?: 1,
        maxLevel = json.intValue("maxLevel").takeIf { it > 0 } ?: 1,
        exp = json.intValue("exp"),
        currentLevelStartExp = json.intValue("currentLevelStartExp"),
        nextLevelExp = json.intValue("nextLevelExp"),
        progressPercent = json.intValue("progressPercent").coerceIn(0, 100),
        resetAt = json.longValue("resetAt") ?: 0L,
        rewards = json.optJSONArray("rewards")
            .toObjectList()
            .map { InfluencePassRewardItem.fromJson(it) }
    )

/**
 * A level of 0 or less becomes 1; blank track defaults to free and blank status to locked.
 */
internal fun InfluencePassRewardItem.Companion.fromJson(json: JSONObject): InfluencePassRewardItem =
    InfluencePassRewardItem(
        id = json.stringValue("id"),
        level = json.intValue("level").takeIf { it > 0 } ?: 1,
        track = json.stringValue("track").ifBlank { "free" },
        title = json.stringValue("title").ifBlank { "赛季奖励" },
        description = json.stringValue("description"),
        credits = json.intValue("credits"),
        status = json.stringValue("status").ifBlank { "locked" }
    )

/**
 * Cycle keys are copied as read; a null reset time becomes 0L.
 */
internal fun InfluenceCycles.Companion.fromJson(json: JSONObject): InfluenceCycles =
    InfluenceCycles(
        dailyKey = json.stringValue("dailyKey"),
        weeklyKey = json.stringValue("weeklyKey"),
        monthlyKey = json.stringValue("monthlyKey"),
        dailyResetsAt = json.longValue("dailyResetsAt") ?: 0L,
        weeklyResetsAt = json.longValue("weeklyResetsAt") ?: 0L,
        monthlyResetsAt = json.longValue("monthlyResetsAt") ?: 0L
    )
