/*
 * Data holder pairing a text label and a tone with a schedule summary.
 */
package cn.ralririo.app.nativeui.events

data class EventStatusBadge(
    val label: String,
    val tone: EventStatusTone,
    val schedule: EventScheduleSummary,
)
