/*
 * Builds a submission receipt from a JSON response, taking the submission id and the status from
 * the response body.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class FeedbackSubmissionReceipt(
    val submissionId: String,
    val status: FeedbackStatusFilter,
) {
    companion object {
        fun fromResponse(response: JSONObject): FeedbackSubmissionReceipt {
            // Uses the top-level object when there is no "data" object, so both wrapped and flat
            // responses parse.
            val data = response.optJSONObject("data") ?: response
            return FeedbackSubmissionReceipt(
                submissionId = stringValue(data, "submissionId", "id"),
                status = FeedbackStatusFilter.fromStorageValue(stringValue(data, "status")),
            )
        }
    }
}
