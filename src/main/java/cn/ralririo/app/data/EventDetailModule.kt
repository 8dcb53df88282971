/*
 * Immutable holder for one event detail section and its ordered steps.
 */
package cn.ralririo.app.data

data class EventDetailModule(
    val id: String,
    val title: String,
    val description: String,
    val steps: List<EventDetailStep>
)
