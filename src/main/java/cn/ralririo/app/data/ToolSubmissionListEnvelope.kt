/*
 * Wraps the ToolSubmission list parsed from a response object's "data" array.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class ToolSubmissionListEnvelope(
    val submissions: List<ToolSubmission>,
) {
    companion object {
        /**
         * A missing or non-array "data" gives an empty list rather than null; each element goes
         * through ToolSubmission.fromJson.
         */
        fun fromResponse(response: JSONObject): ToolSubmissionListEnvelope {
            val submissions = response
                .optJSONArray("data")
                ?.toObjectList()
                ?.map(ToolSubmission::fromJson)
                ?: emptyList()
            return ToolSubmissionListEnvelope(submissions = submissions)
        }
    }
}
