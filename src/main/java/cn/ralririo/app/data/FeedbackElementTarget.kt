package cn.ralririo.app.data

/**
 * The page element a feedback item points at (element mode). Absent fields are null.
 */
data class FeedbackElementTarget(
    val tagName: String? = null,
    val selector: String? = null,
    val label: String? = null,
    val text: String? = null,
    val role: String? = null,
)
