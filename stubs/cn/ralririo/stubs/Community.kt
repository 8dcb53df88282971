// Replacement for the app's API server (see ApiServer.kt): chat, events, feedback and tools.
package cn.ralririo.stubs

import org.json.JSONObject

/** What the server holds besides users, sessions and rewards. */
internal class Store {
    val posts = mutableListOf<JSONObject>()
    val comments = mutableListOf<JSONObject>()
    /** postId -> (userId -> when liked) */
    val likes = HashMap<String, LinkedHashMap<String, Long>>()
    val channels = mutableListOf<JSONObject>()
    val messages = mutableListOf<JSONObject>()
    /** userId -> (channelId, last active) */
    val presence = HashMap<String, Pair<String, Long>>()
    val events = mutableListOf<JSONObject>()
    /** eventId -> (userId -> when joined) */
    val joins = HashMap<String, LinkedHashMap<String, Long>>()
    val showcase = mutableListOf<JSONObject>()
    val feedback = mutableListOf<JSONObject>()
    /** submissionId -> supporting userIds */
    val supports = HashMap<String, MutableSet<String>>()
    val tools = mutableListOf<JSONObject>()
    val submissions = mutableListOf<JSONObject>()
}

private fun ApiServer.channel(id: String) =
    store.channels.firstOrNull { it.id() == id } ?: throw ApiError("CHANNEL_NOT_FOUND", "频道不存在", 404)

private fun ApiServer.event(id: String) = store.events.firstOrNull { it.id() == id && it.optString("status") == "approved" }
    ?: throw ApiError("EVENT_NOT_FOUND", "活动不存在", 404)

/** Stores a chat message; a seeded bot that is @mentioned answers. Returns how many answered. */
internal fun ApiServer.say(channelId: String, user: JSONObject, name: String, avatar: String, text: String, at: Long = now()): Int {
    val channel = channel(channelId)
    store.messages += j("_id" to newId("m"), "channelId" to channelId, "user_id" to user.id(), "user_name" to name,
        "user_avatar" to avatar, "content" to text, "created_at" to at, "is_bot" to user.optBoolean("bot"))
    store.presence[user.id()] = channelId to at
    val bots = users.filter { it.optBoolean("bot") && it.id() != user.id() && text.contains("@" + it.optString("name")) }
    bots.forEach { bot ->
        val asked = text.replace("@" + bot.optString("name"), "").trim().ifEmpty { "（空）" }
        val today = store.messages.count { it.optString("channelId") == channelId && dayKey(it.at("created_at")) == dayKey(at) }
        store.messages += j("_id" to newId("m"), "channelId" to channelId, "user_id" to bot.id(),
            "user_name" to bot.optString("name"), "user_avatar" to bot.optString("avatar"), "created_at" to at + 1,
            "content" to "@$name 收到：「${asked.take(40)}」。「${channel.optString("topic")}」今天已有 $today 条消息，欢迎继续交流。",
            "is_bot" to true, "is_ai_buddy" to true, "ai_style_label" to "AI 助手")
    }
    return bots.size
}

internal fun ApiServer.join(event: JSONObject, user: JSONObject, at: Long = now()): Boolean {
    val joined = store.joins.getOrPut(event.id()) { LinkedHashMap() }
    if (user.id() in joined) return false
    joined[user.id()] = at
    notify(user.id(), "event", "报名成功", "你已报名「${event.optString("title")}」，记得按时参加。", "查看活动", at)
    return true
}

private fun ApiServer.feedbackJson(item: JSONObject, viewerId: String): JSONObject {
    val supporters = store.supports[item.id()].orEmpty()
    return item.copy().put("supportCount", supporters.size).put("viewerSupported", viewerId in supporters)
}

/** Checks and copies toolData onto a submission. */
private fun JSONObject.takeTool(data: JSONObject): JSONObject {
    val name = data.optString("name").trim()
    val url = data.optString("url").trim()
    need(name.isNotEmpty() && Regex("https?://\\S+").matches(url), "INVALID_TOOL", "请填写工具名称和有效的链接")
    return put("name", name).put("url", url).put("category", data.optString("category").trim())
        .put("description", data.optString("description").trim()).put("icon", data.optString("icon").trim().ifEmpty { "🚀" })
        .put("status", "pending").put("reviewNote", "").put("updatedAt", now())
}

internal fun ApiServer.registerCommunity() {
    on("getChannels") { req ->
        val today = dayKey(now())
        j("data" to store.channels.map { channel ->
            val mine = store.messages.filter { it.optString("channelId") == channel.id() }
            channel.copy().put("messageCount", mine.size).put("daily_count", mine.count { dayKey(it.at("created_at")) == today })
                .apply { mine.lastOrNull()?.let { put("last_message_at", it.at("created_at")) } }
        })
    }
    on("getChatMessages") { req ->
        val channelId = channel(req.s("channelId")).id()
        val since = req.json.optLong("since")
        req.s("userId").takeIf { user(it) != null }?.let { store.presence[it] = channelId to now() }
        j("data" to store.messages.filter { it.optString("channelId") == channelId && it.at("created_at") > since }
            .takeLast(req.i("limit", 50).coerceIn(1, 100)).map { it.copy().apply { remove("channelId") } })
    }
    on("chat.getPresence") { req ->
        val channelId = channel(req.s("channelId")).id()
        req.s("userId").takeIf { user(it) != null }?.let { store.presence[it] = channelId to now() }
        val limit = req.i("limit", 8).coerceIn(1, 20)
        val active = store.presence.filter { now() - it.value.second < 10 * MINUTE }.entries.sortedByDescending { it.value.second }
            .map { (userId, seen) ->
                val user = user(userId)!!
                j("userId" to userId, "userName" to user.optString("name"), "userAvatar" to user.optString("avatar"),
                    "channelId" to seen.first, "lastActiveAt" to seen.second)
            }
        val here = active.filter { it.optString("channelId") == channelId }
        j("data" to j("allCount" to active.size, "channelCount" to here.size, "allUsers" to active.take(limit), "channelUsers" to here.take(limit)))
    }
    on("saveChatMessage") { req ->
        val user = viewer(req)
        val text = req.obj("message").optString("text").trim()
        need(text.isNotEmpty(), "INVALID_MESSAGE", "消息内容不能为空")
        val replies = say(req.s("channelId"), user, req.s("userName").ifEmpty { user.optString("name") },
            req.s("userAvatar").ifEmpty { user.optString("avatar") }, text)
        j("mentionReplies" to replies)
    }

    on("getEvents") { req ->
        val viewerId = viewerId(req)
        val status = req.s("status").ifEmpty { "approved" }
        val eventId = req.s("eventId")
        j("data" to store.events.filter {
            (status == "all" || it.optString("status") == status) && (eventId.isEmpty() || it.id() == eventId)
        }.sortedWith(compareByDescending<JSONObject> { it.optBoolean("pinned") }.thenBy { it.at("startAt") }).map {
            val joined = store.joins[it.id()].orEmpty()
            it.copy().put("participants", joined.size).put("isJoined", viewerId in joined)
        })
    }
    on("joinEvent") { req ->
        val user = viewer(req)
        val event = event(req.s("eventId"))
        need(event.optLong("endAt", Long.MAX_VALUE) > now(), "EVENT_ENDED", "活动已结束，无法报名")
        val fresh = join(event, user)
        j("joined" to true, "alreadyJoined" to !fresh, "participants" to store.joins[event.id()]!!.size,
            "badgeId" to event.optString("badgeId"))
    }
    on("getEventShowcase") { req ->
        val event = event(req.s("eventId"))
        val items = store.showcase.filter { it.optString("eventId") == event.id() }
        val board = if (!event.optBoolean("leaderboardEnabled")) emptyList() else items.groupBy { it.optString("userId") }
            .map { (userId, entries) -> userId to entries.sumOf { it.optInt("score") } }.sortedByDescending { it.second }
            .mapIndexed { index, (userId, score) ->
                val user = user(userId)
                j("rank" to index + 1, "userId" to userId, "userName" to user?.optString("name"),
                    "userAvatar" to user?.optString("avatar"), "score" to score)
            }
        j("data" to items.sortedByDescending { it.optInt("score") }.take(req.i("limit", 20).coerceIn(1, 100)), "leaderboard" to board)
    }

    on("getPublicFeedbackSubmissions") { req ->
        val status = req.s("feedbackStatus").ifEmpty { "all" }
        val keyword = req.s("keyword").lowercase()
        val viewerId = req.s("userId")
        j("data" to store.feedback.filter { item ->
            (status == "all" || item.optString("status") == status) &&
                (keyword.isEmpty() || listOf("content", "pageSection", "pageTitle", "userName").any { item.optString(it).lowercase().contains(keyword) })
        }.sortedByDescending { it.at("updatedAt") }.map { feedbackJson(it, viewerId) })
    }
    on("submitFeedback") { req ->
        val user = viewer(req)
        val content = req.s("content")
        need(content.isNotEmpty() && req.s("pageSection").isNotEmpty(), "INVALID_FEEDBACK", "请填写反馈内容和所在页面")
        val element = req.s("feedbackMode") == "element"
        val item = j("id" to newId("f"), "userId" to user.id(), "userName" to user.optString("name"), "userAvatar" to user.optString("avatar"),
            "pageSection" to req.s("pageSection"), "pagePath" to req.s("pagePath"), "pageTitle" to req.s("pageTitle"),
            "content" to content, "status" to "pending", "createdAt" to now(), "updatedAt" to now(), "reviewNote" to "",
            "githubIssueUrl" to "", "feedbackMode" to if (element) "element" else "manual",
            "elementTarget" to req.json.optJSONObject("elementTarget")?.takeIf { element })
        store.feedback += item
        j("submissionId" to item.id(), "status" to "pending")
    }
    on("toggleFeedbackSupport") { req ->
        val user = viewer(req)
        val item = store.feedback.firstOrNull { it.id() == req.s("submissionId") }
            ?: throw ApiError("FEEDBACK_NOT_FOUND", "反馈不存在", 404)
        val supporters = store.supports.getOrPut(item.id()) { mutableSetOf() }
        if (!supporters.remove(user.id())) supporters += user.id()
        j("supportCount" to supporters.size, "viewerSupported" to (user.id() in supporters))
    }

    on("getTools") { j("data" to store.tools) }
    on("getMyToolSubmissions") { req ->
        val userId = viewerId(req)
        j("data" to store.submissions.filter { it.optString("userId") == userId }.sortedByDescending { it.at("updatedAt") })
    }
    on("submitTool") { req ->
        val user = viewer(req)
        val submission = j("id" to newId("ts"), "userId" to user.id(), "userName" to user.optString("name"),
            "userAvatar" to user.optString("avatar"), "createdAt" to now()).takeTool(req.obj("toolData"))
        store.submissions += submission
        grant(user, 10, 10)
        notify(user.id(), "reward", "工具投稿已收到", "「${submission.optString("name")}」已进入审核，获得 10 积分。", "查看投稿")
        j("submissionId" to submission.id(), "rewardCredits" to 10, "credits" to user.optInt("credits"),
            "exp" to user.optInt("exp"), "level" to level(user.optInt("exp")))
    }
    on("resubmitToolSubmission") { req ->
        val user = viewer(req)
        val submission = store.submissions.firstOrNull { it.id() == req.s("submissionId") && it.optString("userId") == user.id() }
            ?: throw ApiError("SUBMISSION_NOT_FOUND", "投稿不存在", 404)
        need(submission.optString("status") != "approved", "SUBMISSION_APPROVED", "已通过的投稿不能重新提交")
        submission.takeTool(req.obj("toolData"))
        j("submissionId" to submission.id(), "rewardCredits" to 0, "credits" to user.optInt("credits"),
            "exp" to user.optInt("exp"), "level" to level(user.optInt("exp")))
    }
}
