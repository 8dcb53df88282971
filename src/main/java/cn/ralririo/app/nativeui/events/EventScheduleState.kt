/*
 * The four schedule outcomes, derived from an event's dates and keywords.
 */
package cn.ralririo.app.nativeui.events

enum class EventScheduleState {
    UPCOMING,
    ONGOING,
    ENDED,
    UNKNOWN
}
