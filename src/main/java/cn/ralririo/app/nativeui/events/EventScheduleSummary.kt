/*
 * Bundles a schedule state, nullable start and end times, and display strings.
 */
package cn.ralririo.app.nativeui.events

data class EventScheduleSummary(
    val state: EventScheduleState,
    val startAt: Long?,
    val endAt: Long?,
    val displayText: String,
    val countdownText: String,
    val showCountdown: Boolean,
)
