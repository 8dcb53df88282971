/*
 * Supplies the feedback screen's content: the category list, a fixed list of planned updates, a
 * prompt chosen by login state, and status helpers. Both filters treat a blank key or "all" as no
 * filter. Updates match on their stored category key, while public submissions get a category
 * inferred from keywords in their page section and path.
 */
package cn.ralririo.app.nativeui.feedback

import cn.ralririo.app.data.FeedbackStatusFilter
import cn.ralririo.app.data.PublicFeedbackItem

fun buildFeedbackCategories(): List<FeedbackCategory> = FeedbackCategory.entries

/**
 * Builds a new fixed list on every call, and filterFeedbackUpdates keeps this order.
 */
fun buildFeedbackUpdates(): List<FeedbackUpdate> = listOf(
    FeedbackUpdate(
        "消息中心体验优化",
        "通知、活动提醒和审核回执会更集中、更清晰。",
        "消息中心",
        FeedbackCategory.Experience,
        FeedbackTimelineStatus.Approved,
    ),
    FeedbackUpdate(
        "反馈建议增加公开状态面板",
        "让相同问题可以集中支持，避免重复提单后没人知道推进情况。",
        "反馈广场",
        FeedbackCategory.Content,
        FeedbackTimelineStatus.Scheduled,
    ),
    FeedbackUpdate(
        "活动榜单补充冲榜节奏提示",
        "报名人数、作品热度和榜单刷新节奏会放到活动页里同步展示。",
        "活动广场",
        FeedbackCategory.Events,
        FeedbackTimelineStatus.Pending,
    ),
    FeedbackUpdate(
        "聊天、设置与账号入口更集中",
        "登录、消息、聊天和设置入口会更清晰，查找更方便。",
        "移动端",
        FeedbackCategory.Mobile,
        FeedbackTimelineStatus.Approved,
    ),
    FeedbackUpdate(
        "个人中心增加榜单与成长入口",
        "从个人中心可以更快进入排行榜和影响力相关页面。",
        "个人中心",
        FeedbackCategory.Mobile,
        FeedbackTimelineStatus.Pending,
    ),
)

/**
 * A key that matches no category, such as "android", yields an empty list rather than all updates.
 */
fun filterFeedbackUpdates(categoryKey: String): List<FeedbackUpdate> {
    val allUpdates = buildFeedbackUpdates()
    return if (categoryKey.isBlank() || categoryKey == "all") {
        allUpdates
    } else {
        allUpdates.filter { it.category.key == categoryKey }
    }
}

fun buildFeedbackCallToAction(isLoggedIn: Boolean): FeedbackCallToAction {
    return if (isLoggedIn) {
        FeedbackCallToAction(
            title = "继续补充更具体的复现信息",
            body = "带上页面位置、问题描述和期望结果，工程端更容易直接推进。",
            buttonLabel = "整理复现信息",
        )
    } else {
        FeedbackCallToAction(
            title = "登录后再提交反馈",
            body = "登录后提交反馈会自动关联你的账号和使用场景，方便继续跟进。",
            buttonLabel = "登录后提交",
        )
    }
}

// Guesses the category from keywords in the page section and path; earlier rules win.
fun deriveFeedbackCategory(pageSection: String, pagePath: String): FeedbackCategory {
    // Lowercasing lets "/Event" match; for example "活动广场" plus "/Mobile/Chat" gives "活动广场
    // /mobile/chat", which resolves to Events because that rule is checked first.
    val combined = "$pageSection $pagePath".trim().lowercase()
    return when {
        combined.contains("活动") || combined.contains("event") -> FeedbackCategory.Events
        // Checked before the content rule, so "消息榜" resolves to Mobile.
        combined.contains("android") || combined.contains("mobile") || combined.contains("聊天") || combined.contains("消息") || combined.contains("设置") -> {
            FeedbackCategory.Mobile
        }
        // The single character "榜" matches any leaderboard wording, such as "排行榜".
        combined.contains("内容") || combined.contains("教程") || combined.contains("榜") || combined.contains("feed") || combined.contains("post") -> {
            FeedbackCategory.Content
        }
        else -> FeedbackCategory.Experience
    }
}

fun filterFeedbackSubmissions(submissions: List<PublicFeedbackItem>, categoryKey: String): List<PublicFeedbackItem> {
    return if (categoryKey.isBlank() || categoryKey == "all") {
        submissions
    } else {
        // The category is recomputed for each item on every call, so a change to the keyword rules
        // also changes which submissions appear.
        submissions.filter { deriveFeedbackCategory(it.pageSection, it.pagePath).key == categoryKey }
    }
}

fun formatFeedbackStatus(status: FeedbackStatusFilter): String = status.displayLabel

/**
 * The when has no else and covers every enum constant, so adding a FeedbackStatusFilter constant
 * fails to compile here until it is classified.
 */
fun isPositiveFeedbackStatus(status: FeedbackStatusFilter): Boolean {
    return when (status) {
        FeedbackStatusFilter.APPROVED,
        FeedbackStatusFilter.SUBMITTED_TO_GITHUB -> true
        FeedbackStatusFilter.ALL,
        FeedbackStatusFilter.PENDING,
        FeedbackStatusFilter.REJECTED -> false
    }
}
