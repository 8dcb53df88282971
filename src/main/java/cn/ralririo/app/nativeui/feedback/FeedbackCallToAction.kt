/*
 * Holds the title, body and button label for the feedback prompt.
 */
package cn.ralririo.app.nativeui.feedback

data class FeedbackCallToAction(
    val title: String,
    val body: String,
    val buttonLabel: String,
)
