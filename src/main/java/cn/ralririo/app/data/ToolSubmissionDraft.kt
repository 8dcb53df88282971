/*
 * Carries the five user-entered fields of a tool submission, and fromSubmission copies them from a
 * ToolSubmission.
 */
package cn.ralririo.app.data

data class ToolSubmissionDraft(
    val name: String,
    val category: String,
    val url: String,
    val description: String,
    val icon: String,
) {
    companion object {
        /**
         * Copies icon, not displayIcon, so for submissions built by fromJson a blank icon arrives
         * already defaulted.
         */
        fun fromSubmission(submission: ToolSubmission): ToolSubmissionDraft {
            return ToolSubmissionDraft(
                name = submission.name,
                category = submission.category,
                url = submission.url,
                description = submission.description,
                icon = submission.icon,
            )
        }
    }
}
