/*
 * Each status filter maps to the lowercase value sent in requests and to a Chinese display label,
 * with storageValue and label as aliases for those two. fromStorageValue lowercases its input
 * before matching, so "APPROVED" resolves to APPROVED.
 */
package cn.ralririo.app.data

enum class FeedbackStatusFilter(
    val requestValue: String,
    val displayLabel: String,
) {
    ALL("all", "全部"),
    PENDING("pending", "处理中"),
    APPROVED("approved", "已采纳"),
    SUBMITTED_TO_GITHUB("submitted_to_github", "已排期"),
    REJECTED("rejected", "已关闭");

    val storageValue: String get() = requestValue
    val label: String get() = displayLabel

    companion object {
        fun fromStorageValue(value: String?): FeedbackStatusFilter {
            return when (value?.lowercase()) {
                APPROVED.requestValue -> APPROVED
                SUBMITTED_TO_GITHUB.requestValue -> SUBMITTED_TO_GITHUB
                REJECTED.requestValue -> REJECTED
                // Unknown or null values fall back to PENDING.
                else -> PENDING
            }
        }
    }
}
