// Replacement for the app's API server (see ApiServer.kt): the small seed it starts with. The seed is
// data only; likes, comments, chat, joins and check-ins go through the same code as the actions.
package cn.ralririo.stubs

import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject

private fun md(time: Long) = Instant.ofEpochMilli(time).atZone(ZONE).let { "${it.monthValue}月${it.dayOfMonth}日" }

internal fun seed(server: ApiServer) = with(server) {
    val t = now()
    fun person(id: String, name: String, phone: String, password: String, role: String, credits: Int, exp: Int, bio: String, vararg following: String) =
        j("id" to id, "name" to name, "phone" to phone, "email" to if (phone.isEmpty()) "" else "$id@app.example", "password" to password,
            "password_status" to if (password.isEmpty()) "unset" else "set", "role" to role, "credits" to credits, "exp" to exp,
            "bio" to bio, "avatar" to "", "cover" to "", "gender" to "private", "location" to "上海", "badges" to listOf<String>(),
            "is_verified" to (role == "admin"), "following" to following.toList(), "createdAt" to t - 60 * DAY).also { users += it }
    val admin = person("u-admin", "阿尔法", "13800000001", "admin2024", "admin", 860, 540, "社区管理员，负责活动与工具审核。", "u-lin")
        .put("premium_pass", true).put("badges", JSONArray(listOf("官方", "活动主理人")))
        .put("theme_preference", "dark").put("appearance_style_preference", "flat")
    val lin = person("u-lin", "林小雨", "13800000002", "rain2024", "user", 320, 260, "AI 绘画爱好者，喜欢折腾工作流。", "u-admin", "u-chen")
    val chen = person("u-chen", "陈默", "13800000003", "", "user", 150, 120, "刚入坑的本地模型玩家。", "u-lin")
    person("u-zhou", "周舟", "13800000004", "zhou2024", "user", 60, 40, "").put("password_status", "reset_required")
    person("bot-r", "小R", "", "", "user", 0, 0, "社区 AI 助手，@我即可提问。").put("bot", true)

    fun post(user: JSONObject, ago: Long, title: String, content: String, category: String, sub: String, tools: List<String>, tags: List<String>) =
        addPost(user, j("title" to title, "content" to content, "category" to category, "subCategory" to sub, "tools" to tools, "tags" to tags), t - ago)
    val p1 = post(lin, 3 * HOUR, "用 ComfyUI 搭了一个批量出图工作流", "## 思路\n读取提示词列表，逐条生成并自动命名保存。\n\n节点配置见下文，欢迎交流。",
        "工具实战", "工作流搭建", listOf("ComfyUI"), listOf("工作流", "出图"))
    val p2 = post(admin, DAY, "【公告】春季 AI 创作挑战赛报名开启", "活动期间发布作品即可参赛，优秀作品将获得积分和徽章。", "活动专区", "报名通知", listOf(), listOf("活动"))
    val p3 = post(chen, 2 * DAY, "新手提问：本地部署大模型需要什么配置？", "想在自己的电脑上跑 7B 模型，显卡只有 8G 显存，够用吗？", "问答讨论", "求助提问", listOf("Ollama"), listOf("本地部署"))
    post(lin, 5 * DAY, "Prompt 实验：同一提示词在三个模型里的表现", "同一段提示词分别交给三个模型，对比结构、细节和风格。", "作品分享", "Prompt实验", listOf("ChatGPT", "Claude"), listOf("Prompt"))
    like(p1, admin, t - 2 * HOUR)
    like(p1, chen, t - HOUR)
    like(p2, lin, t - 20 * HOUR)
    like(p3, lin, t - DAY)
    comment(p1, chen, "节点图能分享一下吗？", t - 90 * MINUTE)
    comment(p1, lin, "稍后整理好发在评论区～", t - 80 * MINUTE)
    comment(p3, admin, "8G 显存跑 7B 的量化版本没问题。", t - 40 * HOUR)

    store.channels += j("id" to "general", "topic" to "AI 工具分享与经验交流", "prompt" to "分享你使用的 AI 工具、工作流，或询问他人的使用经验。", "created_at" to t - 30 * DAY)
    store.channels += j("id" to "showcase", "topic" to "作品展示", "prompt" to "晒出你最近的作品，聊聊创作过程。", "created_at" to t - 30 * DAY)
    say("general", lin, "林小雨", "", "大家最近都在用什么画图工具？", t - 20 * MINUTE)
    say("general", chen, "陈默", "", "我在用 ComfyUI，节点多但很灵活。", t - 15 * MINUTE)
    say("general", lin, "林小雨", "", "@小R 有适合新手的入门教程吗？", t - 3 * MINUTE)
    say("showcase", admin, "阿尔法", "", "欢迎在这里晒出挑战赛作品！", t - DAY)

    val step = j("id" to "step-1", "title" to "发布作品", "description" to "在灵感广场发布作品并选择「活动专区」。", "actionLabel" to "去发布",
        "actionType" to "link", "actionUrl" to "https://www.app.example/create")
    fun event(id: String, title: String, type: String, start: Long, end: Long, status: String, description: String) =
        j("id" to id, "title" to title, "type" to type, "locationType" to "online", "scheduleMode" to "fixed", "startAt" to start, "endAt" to end,
            "date" to "${md(start)} - ${md(end)}", "description" to description, "status" to status, "createdAt" to t - 5 * DAY,
            "image" to "", "badgeId" to "", "pinned" to false, "leaderboardEnabled" to false).also { store.events += it }
    val contest = event("e-spring", "春季 AI 创作挑战赛", "Contest", t - 2 * DAY, t + 12 * DAY, "approved", "用 AI 工具创作一幅「春天」主题作品。")
        .put("leaderboardEnabled", true).put("pinned", true).put("reward", "总奖池 5000 积分").put("badgeId", "badge-spring")
        .put("rules", JSONArray(listOf("作品须为本人原创", "每人最多提交 3 件作品")))
        .put("prizes", JSONArray(listOf(j("title" to "一等奖", "reward" to "2000 积分"), j("title" to "二等奖", "reward" to "1000 积分"))))
        .put("postJoinGuide", "报名成功后，在灵感广场发布作品即可参赛。")
        .put("officialJoinUrl", "https://www.app.example/events/e-spring/join").put("officialJoinLabel", "官方报名页")
        .put("posterConfig", j("aspectRatio" to "3:4", "headline" to "春季 AI 创作挑战赛", "subheadline" to "用 AI 画出春天",
            "body" to "发布作品即可参赛，赢取积分与限定徽章。", "ctaLabel" to "立即报名", "footerNote" to "最终解释权归社区所有"))
        .put("detailConfig", j("participationTitle" to "参与方式", "participationBody" to "报名后按步骤提交作品。",
            "modules" to listOf(j("id" to "module-1", "title" to "提交作品", "description" to "两步完成参赛。", "steps" to listOf(step)))))
    event("e-workshop", "ComfyUI 线上工作坊", "Workshop", t + 3 * DAY, t + 3 * DAY + 2 * HOUR, "approved", "从零搭建一个批量出图工作流。")
    event("e-winter", "冬日速写接力", "Contest", t - 40 * DAY, t - 30 * DAY, "approved", "上一季的速写接力，已圆满结束。")
    event("e-meetup", "本地模型部署交流会", "Workshop", t + 10 * DAY, t + 10 * DAY + 3 * HOUR, "pending", "线下交流本地部署经验。")
        .put("locationType", "offline")
    join(contest, chen, t - DAY)
    join(contest, admin, t - DAY)
    for ((user, title, score) in listOf(Triple(lin, "春日樱花街", 42), Triple(chen, "雨后的竹林", 35), Triple(lin, "风筝与少年", 18))) {
        store.showcase += j("showcaseId" to newId("s"), "eventId" to contest.id(), "userId" to user.id(), "userName" to user.optString("name"),
            "userAvatar" to "", "title" to title, "description" to "参赛作品：$title", "linkUrl" to "https://www.app.example/posts/${user.id()}",
            "imageUrl" to "", "score" to score, "createdAt" to t - DAY)
    }

    fun feedback(user: JSONObject, section: String, content: String, status: String, note: String, issue: Int?, vararg supporters: JSONObject) {
        val id = newId("f")
        store.feedback += j("id" to id, "userId" to user.id(), "userName" to user.optString("name"), "userAvatar" to "", "pageSection" to section,
            "pagePath" to "app://feedback", "pageTitle" to "反馈建议（Android）", "content" to content, "status" to status,
            "createdAt" to t - 3 * DAY, "updatedAt" to t - DAY, "reviewNote" to note, "feedbackMode" to "manual",
            "githubIssueUrl" to if (issue == null) "" else "https://www.app.example/issues/$issue", "githubIssueNumber" to issue)
        store.supports[id] = supporters.map { it.id() }.toMutableSet()
    }
    feedback(lin, "灵感广场", "希望帖子列表支持按工具筛选。", "approved", "已排入下个版本。", null, chen, admin)
    feedback(chen, "活动", "报名成功后希望能收到开赛提醒。", "pending", "", null, lin)
    feedback(chen, "聊天", "深色模式下聊天气泡的文字看不清。", "submitted_to_github", "已提交修复。", 12)
    feedback(lin, "其他", "希望出一个桌面端。", "rejected", "暂无计划。", null)

    fun tool(name: String, category: String, url: String, repo: String, description: String, icon: String) {
        store.tools += j("id" to newId("t"), "name" to name, "category" to category, "url" to url, "description" to description,
            "readme" to "# $name\n\n$description", "icon" to icon, "githubRepoFullName" to repo, "githubDefaultBranch" to "main",
            "ownerUserId" to admin.id(), "ownerUserName" to admin.optString("name"), "ownerUserAvatar" to "", "source" to "manual",
            "isBuiltIn" to repo.isEmpty(), "createdAt" to t - 20 * DAY, "updatedAt" to t - 2 * DAY)
    }
    tool("ComfyUI", "图像生成", "https://github.com/comfyanonymous/ComfyUI", "comfyanonymous/ComfyUI", "节点式的图像生成工作流工具。", "🎨")
    tool("Ollama", "本地模型", "https://ollama.com", "ollama/ollama", "一条命令在本地运行大模型。", "🦙")
    tool("提示词助手", "写作", "https://www.app.example/tools/prompt", "", "社区内置的提示词整理工具。", "✍️")
    store.submissions += j("id" to newId("ts"), "userId" to lin.id(), "userName" to lin.optString("name"), "name" to "Fooocus",
        "category" to "图像生成", "url" to "https://github.com/lllyasviel/Fooocus", "description" to "开箱即用的出图工具。", "icon" to "🖼️",
        "status" to "rejected", "reviewNote" to "请补充工具简介后重新提交。", "createdAt" to t - 6 * DAY, "updatedAt" to t - 4 * DAY, "reviewedAt" to t - 4 * DAY)

    fun task(id: String, title: String, period: String, metric: String, total: Int, reward: Int, requiredLevel: Int) {
        rewards.tasks += j("id" to id, "title" to title, "description" to "", "period" to period, "metric" to metric, "total" to total,
            "reward" to reward, "requiredLevel" to requiredLevel)
    }
    task("daily-checkin", "每日签到", "daily", "checkIns", 1, 5, 1)
    task("daily-chat", "聊天互动 3 次", "daily", "chat", 3, 10, 1)
    task("weekly-post", "本周发布 2 篇内容", "weekly", "posts", 2, 30, 1)
    task("weekly-likes", "本周获得 5 个赞", "weekly", "likes", 5, 20, 3)
    task("once-tool", "投稿一个 AI 工具", "once", "tools", 1, 50, 1)
    for ((level, track, credits) in listOf(Triple(1, "free", 10), Triple(2, "free", 20), Triple(3, "free", 30), Triple(5, "free", 50),
        Triple(1, "premium", 30), Triple(3, "premium", 60), Triple(5, "premium", 100))) {
        rewards.passRewards += j("level" to level, "track" to track, "credits" to credits,
            "title" to if (track == "free") "${level} 级积分补给" else "${level} 级高级礼包", "description" to "领取后获得 $credits 积分。")
    }
    checkIn(lin, t - 2 * DAY)
    checkIn(lin, t - DAY)
    checkIn(admin, t - DAY)
    for ((user, success, ago) in listOf(Triple(lin, true, 5 * HOUR), Triple(lin, true, 4 * HOUR), Triple(lin, false, 2 * HOUR),
        Triple(admin, true, 6 * HOUR), Triple(admin, false, 3 * HOUR), Triple(chen, false, HOUR))) {
        rewards.hunts += j("userId" to user.id(), "success" to success, "at" to t - ago)
    }
}
