/*
 * Enumerates three tone values: ongoing, upcoming and ended, in that order.
 */
package cn.ralririo.app.nativeui.events

enum class EventStatusTone {
    ONGOING,
    UPCOMING,
    ENDED,
}
