/*
 * Maps each NotificationFilter to a predicate over notifications and to the empty-state title and
 * body text shown when that filter yields nothing. filterNotifications keeps the input order and
 * returns a new list, and the UI state's visibleNotifications calls it on every read.
 */
package cn.ralririo.app.nativeui.notifications

import cn.ralririo.app.data.NotificationType
import cn.ralririo.app.data.UserNotification

fun filterNotifications(
    notifications: List<UserNotification>,
    filter: NotificationFilter,
): List<UserNotification> {
    // Each when is exhaustive over the enum, so adding a filter constant requires a branch here
    // and in both text functions.
    return notifications.filter { notification ->
        when (filter) {
            NotificationFilter.All -> true
            // Unread matches on read state only, across every type, while each later filter
            // matches exactly one NotificationType.
            NotificationFilter.Unread -> !notification.read
            NotificationFilter.Reward -> notification.type == NotificationType.REWARD
            NotificationFilter.Event -> notification.type == NotificationType.EVENT
            NotificationFilter.Security -> notification.type == NotificationType.SECURITY
            NotificationFilter.System -> notification.type == NotificationType.SYSTEM
        }
    }
}

fun notificationEmptyTitle(filter: NotificationFilter): String {
    return when (filter) {
        NotificationFilter.All -> "暂时还没有新消息"
        NotificationFilter.Unread -> "当前没有未读消息"
        NotificationFilter.Reward -> "还没有奖励提醒"
        NotificationFilter.Event -> "还没有活动提醒"
        NotificationFilter.Security -> "还没有安全提醒"
        NotificationFilter.System -> "还没有系统通知"
    }
}

fun notificationEmptyBody(filter: NotificationFilter): String {
    return when (filter) {
        NotificationFilter.All -> "有人点赞、评论、提及你，或活动状态变化时，这里会收到提醒。"
        NotificationFilter.Unread -> "当前没有新的未读消息，稍后有新动态会优先显示在这里。"
        NotificationFilter.Reward -> "签到、任务奖励和其他影响力到账通知会显示在这里。"
        NotificationFilter.Event -> "新活动发布、报名状态变化和活动提醒会集中显示在这里。"
        NotificationFilter.Security -> "登录提醒、设备安全和账号相关通知会集中显示在这里。"
        NotificationFilter.System -> "系统公告、互动回执和其他站内通知会集中显示在这里。"
    }
}
