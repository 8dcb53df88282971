/*
 * Defines the four feedback categories; key is the value the filters compare, while label and
 * description are display text.
 */
package cn.ralririo.app.nativeui.feedback

enum class FeedbackCategory(
    val key: String,
    val label: String,
    val description: String,
) {
    /**
     * Also the fallback that deriveFeedbackCategory returns when no keyword matches.
     */
    Experience(
        key = "experience",
        label = "体验问题",
        description = "页面表现、交互阻塞、导航困惑等使用问题。",
    ),
    Content(
        key = "content",
        label = "内容需求",
        description = "教程、案例、榜单内容和社区板块建议。",
    ),
    Events(
        key = "events",
        label = "活动机制",
        description = "报名流程、挑战玩法、评审和奖励链路。",
    ),
    Mobile(
        key = "mobile",
        label = "移动端适配",
        description = "移动端使用体验、布局、登录和账号相关问题。",
    ),
}
