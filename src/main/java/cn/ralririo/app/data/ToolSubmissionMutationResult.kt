/*
 * Builds the result of a tool submission from a JSON response, turning a blank submission id into
 * null and out-of-range numbers into null so callers can tell unset values from real ones.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class ToolSubmissionMutationResult(
    val submissionId: String?,
    val rewardCredits: Int,
    val credits: Int?,
    val exp: Int?,
    val level: Int?,
) {
    companion object {
        /**
         * rewardCredits is kept as read, while credits and exp keep zero and level does not:
         * credits 0 stays 0, but level 0 becomes null.
         */
        fun fromResponse(response: JSONObject): ToolSubmissionMutationResult =
            ToolSubmissionMutationResult(
                submissionId = response.stringValue("submissionId").ifBlank { null },
                rewardCredits = response.intValue("rewardCredits"),
                credits = response.intValue("credits").takeIf { it >= 0 },
                exp = response.intValue("exp").takeIf { it >= 0 },
                level = response.intValue("level").takeIf { it > 0 },
            )
    }
}
