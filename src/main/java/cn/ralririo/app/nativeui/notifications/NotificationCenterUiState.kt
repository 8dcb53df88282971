/*
 * Holds one immutable snapshot of the notification screen, and the visible list and unread count
 * are recomputed from the full list on every read rather than stored.
 */
package cn.ralririo.app.nativeui.notifications

import cn.ralririo.app.data.UserNotification

data class NotificationCenterUiState(
    val currentUserId: String? = null,
    val currentSessionToken: String? = null,
    val notifications: List<UserNotification> = emptyList(),
    val selectedFilter: NotificationFilter = NotificationFilter.All,
    val isGuest: Boolean = true,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
) {
    val visibleNotifications: List<UserNotification>
        get() = filterNotifications(notifications, selectedFilter)

    /**
     * Counts unread items across all notifications, ignoring the selected filter.
     */
    val unreadCount: Int
        get() = notifications.count { !it.read }
}
