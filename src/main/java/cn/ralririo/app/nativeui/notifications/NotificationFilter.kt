/*
 * Lists the notification screen's filter choices, each carrying its display label.
 */
package cn.ralririo.app.nativeui.notifications

enum class NotificationFilter(val label: String) {
    All("全部"),
    Unread("未读"),
    Reward("奖励"),
    Event("活动"),
    Security("安全"),
    System("系统"),
}
