/*
 * Maps one feedback entry from a JSON object into an immutable record, with fromJson defined as an
 * extension on the otherwise empty companion. Blank user names and feedback modes get fixed
 * defaults, and the nested element target is built only when that object is present.
 */
package cn.ralririo.app.data

import org.json.JSONObject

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
     * Left empty so fromJson can be attached to it as PublicFeedbackItem.fromJson.
     */
    companion object
}

fun PublicFeedbackItem.Companion.fromJson(json: JSONObject): PublicFeedbackItem =
    PublicFeedbackItem(
        id = json.stringValue("id"),
        userId = json.stringValue("userId"),
        userName = json.stringValue("userName").ifBlank { "匿名用户" },
        userAvatar = json.stringValue("userAvatar"),
        pageSection = json.stringValue("pageSection"),
        pagePath = json.stringValue("pagePath"),
        content = json.stringValue("content"),
        status = FeedbackStatusFilter.fromStorageValue(json.stringValue("status")),
        createdAt = json.longValue("createdAt"),
        updatedAt = json.longValue("updatedAt"),
        reviewNote = json.stringValue("reviewNote"),
        githubIssueUrl = json.stringValue("githubIssueUrl"),
        githubIssueNumber = json.intOrNull("githubIssueNumber"),
        supportCount = json.intValue("supportCount"),
        viewerSupported = json.booleanValue("viewerSupported"),
        feedbackMode = json.stringValue("feedbackMode").ifBlank { "manual" },
        pageTitle = json.stringValue("pageTitle"),
        elementTarget = json.optJSONObject("elementTarget")?.let { target ->
            FeedbackElementTarget(
                tagName = target.firstNonBlank("tagName"),
                selector = target.firstNonBlank("selector"),
                label = target.firstNonBlank("label"),
                text = target.firstNonBlank("text"),
                role = target.firstNonBlank("role"),
            )
        },
    )
