/*
 * Holds a feedback draft before it is sent; normalized() returns a copy with every text field
 * trimmed and a blank mode reset to "manual".
 */
package cn.ralririo.app.data

data class FeedbackSubmissionDraft(
    val content: String,
    val pageSection: String,
    val pagePath: String = "",
    val pageTitle: String = "",
    val feedbackMode: String = "manual",
    val elementTarget: FeedbackElementTarget? = null,
) {
    fun normalized(): FeedbackSubmissionDraft = copy(
        content = content.trim(),
        pageSection = pageSection.trim(),
        pagePath = pagePath.trim(),
        pageTitle = pageTitle.trim(),
        feedbackMode = feedbackMode.trim().ifBlank { "manual" },
    )
}
