/*
 * Progress states for feedback updates, each carrying its display label.
 */
package cn.ralririo.app.nativeui.feedback

enum class FeedbackTimelineStatus(val label: String) {
    Pending("处理中"),
    Approved("已采纳"),
    Scheduled("已排期"),
    Closed("已关闭"),
}
