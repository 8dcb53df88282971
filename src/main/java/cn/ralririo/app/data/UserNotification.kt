/*
 * Holds one user notification ready for display, with an optional action label.
 */
package cn.ralririo.app.data

data class UserNotification(
    val id: String,
    val type: NotificationType,
    val title: String,
    val content: String,
    val timeLabel: String,
    val read: Boolean,
    val actionLabel: String?,
)
