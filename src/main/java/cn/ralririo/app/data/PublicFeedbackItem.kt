package cn.ralririo.app.data

/**
 * Entry of the public feed, which keeps only non-blank ids.
 */
data class PublicFeedbackItem(
    val id: String,
    val userId: String,
    val userName: String,
    val userAvatar: String,
    val pageSection: String,
    val pagePath: String,
    val content: String,
    val status: FeedbackStatusFilter,
    val createdAt: Long?,
    val updatedAt: Long?,
    val reviewNote: String,
    val githubIssueUrl: String,
    val githubIssueNumber: Int?,
    val supportCount: Int,
    val viewerSupported: Boolean,
    val feedbackMode: String,
    val pageTitle: String,
    val elementTarget: FeedbackElementTarget?,
) {
    // Falls back to the creation time when the item was never updated.
    val timeLabel: String
        get() = formatChatRelativeTime(updatedAt ?: createdAt)

    /**
     * Empty body still lets fromJson be declared as a companion extension.
     */
    companion object
}
