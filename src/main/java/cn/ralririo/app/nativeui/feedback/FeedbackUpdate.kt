/*
 * Bundles one feedback entry's text, page section, category and timeline status.
 */
package cn.ralririo.app.nativeui.feedback

data class FeedbackUpdate(
    val title: String,
    val summary: String,
    val pageSection: String,
    val category: FeedbackCategory,
    val status: FeedbackTimelineStatus,
)
