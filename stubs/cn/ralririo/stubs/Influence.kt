// Replacement for the app's API server (see ApiServer.kt): influence (check-in, tasks, season pass,
// leaderboard), the hunt leaderboard and public profiles.
package cn.ralririo.stubs

import java.time.DayOfWeek
import java.time.Instant
import java.time.temporal.TemporalAdjusters
import org.json.JSONObject

internal class Rewards {
    /** userId -> (day key -> when checked in) */
    val checkIns = HashMap<String, MutableMap<String, Long>>()
    /** "userId|taskId|cycleKey" and "userId|seasonKey|track|level" */
    val claims = HashSet<String>()
    val tasks = mutableListOf<JSONObject>()
    val passRewards = mutableListOf<JSONObject>()
    /** {userId, success, at}: one attempt each */
    val hunts = mutableListOf<JSONObject>()
}

private const val PASS_LEVEL_EXP = 100

private fun periodStart(period: String, time: Long): Long {
    val day = Instant.ofEpochMilli(time).atZone(ZONE).toLocalDate()
    val start = when (period) {
        "daily" -> day
        "weekly" -> day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        "monthly" -> day.withDayOfMonth(1)
        else -> return 0
    }
    return start.atStartOfDay(ZONE).toInstant().toEpochMilli()
}

private fun cycleKey(period: String, time: Long) = when (period) {
    "daily" -> dayKey(time)
    "weekly" -> weekKey(time)
    "monthly" -> monthKey(time)
    else -> "once"
}

/** How often the user did [metric] since the start of [period]. */
private fun ApiServer.count(userId: String, metric: String, period: String): Int {
    val from = periodStart(period, now())
    return when (metric) {
        "checkIns" -> rewards.checkIns[userId].orEmpty().values.count { it >= from }
        "posts" -> store.posts.count { it.optString("authorId") == userId && it.at() >= from }
        "likes" -> store.posts.filter { it.optString("authorId") == userId }
            .sumOf { post -> store.likes[post.id()].orEmpty().values.count { it >= from } }
        "chat" -> store.messages.count { it.optString("user_id") == userId && it.at("created_at") >= from }
        "tools" -> store.submissions.count { it.optString("userId") == userId && it.at() >= from }
        else -> 0
    }
}

private fun ApiServer.tasks(user: JSONObject) = rewards.tasks.map { task ->
    val period = task.optString("period")
    val key = cycleKey(period, now())
    val progress = count(user.id(), task.optString("metric"), period).coerceAtMost(task.optInt("total"))
    val status = when {
        "${user.id()}|${task.id()}|$key" in rewards.claims -> "claimed"
        level(user.optInt("exp")) < task.optInt("requiredLevel") -> "locked"
        progress >= task.optInt("total") -> "completed"
        else -> "in-progress"
    }
    task.copy().put("progress", progress).put("status", status).put("cycleKey", key).apply { remove("metric") }
}

private fun ApiServer.streak(userId: String): Int {
    val days = rewards.checkIns[userId].orEmpty()
    var day = Instant.ofEpochMilli(now()).atZone(ZONE).toLocalDate()
    if (day.toString() !in days) day = day.minusDays(1)
    var streak = 0
    while (day.minusDays(streak.toLong()).toString() in days) streak++
    return streak
}

/** Checks the user in for the day of [at]; the reward grows with the streak. */
internal fun ApiServer.checkIn(user: JSONObject, at: Long = now()): Int {
    val days = rewards.checkIns.getOrPut(user.id()) { LinkedHashMap() }
    need(dayKey(at) !in days, "ALREADY_CHECKED_IN", "今天已经签到过了")
    days[dayKey(at)] = at
    val reward = 5 + (streak(user.id()) - 1).coerceIn(0, 5)
    grant(user, reward, 10, at)
    return reward
}

private fun ApiServer.pass(user: JSONObject): JSONObject {
    val season = monthKey(now())
    val from = periodStart("monthly", now())
    val exp = gains.filter { it.first == user.id() && it.second >= from }.sumOf { it.third }
    val maxLevel = rewards.passRewards.maxOf { it.optInt("level") }
    val level = (exp / PASS_LEVEL_EXP + 1).coerceAtMost(maxLevel)
    val premium = user.optBoolean("premium_pass")
    return j("seasonKey" to season, "seasonLabel" to "${season.takeLast(2).toInt()}月赛季", "premiumUnlocked" to premium,
        "level" to level, "maxLevel" to maxLevel, "exp" to exp, "currentLevelStartExp" to (level - 1) * PASS_LEVEL_EXP,
        "nextLevelExp" to level * PASS_LEVEL_EXP,
        "progressPercent" to if (level == maxLevel) 100 else (exp - (level - 1) * PASS_LEVEL_EXP) * 100 / PASS_LEVEL_EXP,
        "resetAt" to resets(now()).third,
        "rewards" to rewards.passRewards.map { reward ->
            val track = reward.optString("track")
            val status = when {
                "${user.id()}|$season|$track|${reward.optInt("level")}" in rewards.claims -> "claimed"
                level >= reward.optInt("level") && (track == "free" || premium) -> "claimable"
                else -> "locked"
            }
            reward.copy().put("id", "$track-${reward.optInt("level")}").put("status", status)
        })
}

private fun JSONObject.balance(vararg more: Pair<String, Any?>) =
    j("credits" to optInt("credits"), "exp" to optInt("exp"), "level" to level(optInt("exp")), *more)

private fun rank(user: JSONObject, index: Int) = j("id" to user.id(), "name" to user.optString("name"),
    "avatar" to user.optString("avatar"), "credits" to user.optInt("credits"), "level" to level(user.optInt("exp")),
    "is_verified" to user.optBoolean("is_verified"), "rank" to index + 1)

internal fun ApiServer.registerInfluence() {
    on("getInfluenceState") { req ->
        val user = viewer(req)
        val summary = j("followingCount" to user.optJSONArray("following")?.length())
        for ((metric, key) in listOf("posts" to "postsCount", "checkIns" to "checkInsCount", "likes" to "likesCount", "chat" to "chatCount")) {
            for ((period, suffix) in listOf("daily" to "Daily", "weekly" to "Weekly", "monthly" to "Monthly")) {
                summary.put(key + suffix, count(user.id(), metric, period))
            }
        }
        val (daily, weekly, monthly) = resets(now())
        j("data" to user.balance("consecutiveDays" to streak(user.id()),
            "isCheckedInToday" to (dayKey(now()) in rewards.checkIns[user.id()].orEmpty()), "summary" to summary,
            "pass" to pass(user), "tasks" to tasks(user),
            "cycles" to j("dailyKey" to dayKey(now()), "weeklyKey" to weekKey(now()), "monthlyKey" to monthKey(now()),
                "dailyResetsAt" to daily, "weeklyResetsAt" to weekly, "monthlyResetsAt" to monthly)))
    }
    on("getInfluenceLeaderboard") { req ->
        val user = viewer(req)
        val ranked = users.filter { !it.optBoolean("bot") }.sortedWith(compareByDescending<JSONObject> { it.optInt("credits") }.thenBy { it.id() })
        val page = req.i("page", 1).coerceAtLeast(1)
        val limit = req.i("limit", 10).coerceIn(1, 50)
        val mine = ranked.indexOfFirst { it.id() == user.id() }
        j("data" to j("leaderboard" to ranked.mapIndexed { index, other -> rank(other, index) }.drop((page - 1) * limit).take(limit),
            "myRank" to mine + 1, "me" to rank(user, mine), "totalUsers" to ranked.size, "page" to page, "limit" to limit,
            "hasMore" to (ranked.size > page * limit), "totalPages" to (ranked.size + limit - 1) / limit))
    }
    on("checkInInfluence") { req ->
        val user = viewer(req)
        val reward = checkIn(user)
        notify(user.id(), "reward", "签到成功", "连续签到 ${streak(user.id())} 天，获得 $reward 积分。", null)
        user.balance("reward" to reward, "consecutiveDays" to streak(user.id()), "tasks" to tasks(user))
    }
    on("claimInfluenceReward") { req ->
        val user = viewer(req)
        val task = tasks(user).firstOrNull { it.id() == req.s("taskId") } ?: throw ApiError("TASK_NOT_FOUND", "任务不存在", 404)
        val claimed = task.optString("status") == "claimed"
        if (!claimed) {
            need(task.optString("status") == "completed", "TASK_NOT_COMPLETED", "任务尚未完成，暂不能领取")
            rewards.claims += "${user.id()}|${task.id()}|${task.optString("cycleKey")}"
            grant(user, task.optInt("reward"), task.optInt("reward"))
            notify(user.id(), "reward", "任务奖励已到账", "完成「${task.optString("title")}」，获得 ${task.optInt("reward")} 积分。", null)
        }
        user.balance("alreadyClaimed" to claimed, "reward" to if (claimed) 0 else task.optInt("reward"), "tasks" to tasks(user))
    }
    on("claimInfluencePassReward") { req ->
        val user = viewer(req)
        val level = req.i("rewardLevel", 1)
        val track = req.s("rewardTrack").ifEmpty { "free" }
        val reward = rewards.passRewards.firstOrNull { it.optInt("level") == level && it.optString("track") == track }
            ?: throw ApiError("PASS_REWARD_NOT_FOUND", "赛季奖励不存在", 404)
        val key = "${user.id()}|${monthKey(now())}|$track|$level"
        val claimed = key in rewards.claims
        if (!claimed) {
            need(pass(user).optInt("level") >= level, "PASS_LEVEL_NOT_REACHED", "赛季等级未达到，暂不能领取")
            need(track == "free" || user.optBoolean("premium_pass"), "PASS_PREMIUM_LOCKED", "需要先解锁高级通行证")
            rewards.claims += key
            grant(user, reward.optInt("credits"), 0)
            notify(user.id(), "reward", "赛季奖励已到账", "领取「${reward.optString("title")}」，获得 ${reward.optInt("credits")} 积分。", null)
        }
        user.balance("alreadyClaimed" to claimed, "pass" to pass(user))
    }
    on("openclaw.getHuntLeaderboard") { req ->
        val rows = rewards.hunts.groupBy { it.optString("userId") }.map { (userId, tries) ->
            val wins = tries.count { it.optBoolean("success") }
            val user = user(userId)
            j("userId" to userId, "userName" to user?.optString("name"), "userAvatar" to user?.optString("avatar"),
                "successCount" to wins, "failedCount" to tries.size - wins, "attemptsCount" to tries.size,
                "hunterCredits" to wins * 10, "lastActionAt" to tries.maxOf { it.at("at") })
        }.sortedWith(compareByDescending<JSONObject> { it.optInt("hunterCredits") }.thenBy { it.at("lastActionAt") })
        j("data" to j("leaderboard" to rows.take(req.i("limit", 10).coerceIn(1, 20)).mapIndexed { i, row -> row.put("rank", i + 1) },
            "totalUsers" to rows.size, "updatedAt" to rewards.hunts.maxOfOrNull { it.at("at") }))
    }
    on("getUserProfile") { req ->
        val user = user(req.s("userId")) ?: throw ApiError("USER_NOT_FOUND", "用户不存在", 404)
        j("data" to userJson(user).apply { listOf("phone", "email", "credits", "exp", "password_status").forEach(::remove) })
    }
    on("getUserStats") { req ->
        val user = user(req.s("userId")) ?: throw ApiError("USER_NOT_FOUND", "用户不存在", 404)
        val mine = store.posts.filter { it.optString("authorId") == user.id() }
        j("data" to j("userId" to user.id(), "followersCount" to users.count { strList(it.opt("following")).contains(user.id()) },
            "followingCount" to strList(user.opt("following")).size, "likesCount" to mine.sumOf { store.likes[it.id()].orEmpty().size },
            "postsCount" to mine.size))
    }
}
