/*
 * Immutable holder for one actionable step within an event detail section.
 */
package cn.ralririo.app.data

data class EventDetailStep(
    val id: String,
    val title: String,
    val description: String,
    val actionLabel: String,
    val actionType: String?,
    val actionUrl: String
)
