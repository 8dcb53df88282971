/*
 * Defines the filter labels and maps raw event type and location values to display labels.
 * filterEvents computes each event's schedule state with getEventScheduleSummary at one shared
 * now, keeps events whose state matches the selected label and whose joined text contains the
 * query, then sorts them. Any filter string other than the three state labels, ALL_EVENT_FILTER
 * included, keeps every event.
 */
package cn.ralririo.app.nativeui.events

import cn.ralririo.app.data.CommunityEvent

const val ALL_EVENT_FILTER = "全部"

const val ONGOING_EVENT_FILTER = "进行中"

const val UPCOMING_EVENT_FILTER = "即将开始"

const val ENDED_EVENT_FILTER = "已结束"

/**
 * List order is display order; EventsUiState uses this list as its default filters.
 */
fun buildEventFilters(): List<String> = listOf(
    ALL_EVENT_FILTER,
    ONGOING_EVENT_FILTER,
    UPCOMING_EVENT_FILTER,
    ENDED_EVENT_FILTER,
)

/**
 * Known type names match exactly and case-sensitively; any other nonblank value passes through
 * unchanged, and a blank one gets a default label.
 */
fun formatEventTypeLabel(value: String): String = when (value) {
    "Contest" -> "竞赛"
    "Workshop" -> "工作坊"
    "Notice" -> "通知"
    "Hackathon" -> "黑客松"
    else -> value.ifBlank { "活动" }
}

/**
 * Only hybrid and offline are matched exactly; every other value, blank or unknown included, gets
 * the last label.
 */
fun formatLocationTypeLabel(value: String): String = when (value) {
    "hybrid" -> "混合"
    "offline" -> "线下"
    else -> "线上"
}

fun filterEvents(
    events: List<CommunityEvent>,
    selectedFilter: String,
    searchQuery: String,
    now: Long = System.currentTimeMillis(),
): List<CommunityEvent> {
    // The text searched below is lowercased too, so matching ignores case.
    val normalizedQuery = searchQuery.trim().lowercase()
    return events
        .filter { event ->
            val state = getEventScheduleSummary(event = event, now = now).state
            val matchesFilter = when (selectedFilter) {
                ONGOING_EVENT_FILTER -> state == EventScheduleState.ONGOING
                UPCOMING_EVENT_FILTER -> state == EventScheduleState.UPCOMING
                ENDED_EVENT_FILTER -> state == EventScheduleState.ENDED
                else -> true
            }
            if (!matchesFilter) {
                return@filter false
            }
            // A blank query keeps every event that passed the state filter.
            if (normalizedQuery.isBlank()) {
                return@filter true
            }
            // Fields are joined with newlines, so a query spanning two fields only matches if it
            // contains that newline; rules and prizes are appended only when nonempty.
            buildString {
                append(event.title)
                append('\n')
                append(event.type)
                append('\n')
                append(event.reward)
                append('\n')
                append(event.description)
                append('\n')
                append(event.date)
                append('\n')
                append(event.postJoinGuide)
                if (event.rules.isNotEmpty()) {
                    append('\n')
                    append(event.rules.joinToString(" "))
                }
                if (event.prizes.isNotEmpty()) {
                    append('\n')
                    append(event.prizes.joinToString(" ") { prize -> "${prize.title} ${prize.reward}" })
                }
            }.lowercase().contains(normalizedQuery)
        }
        // Pinned first, then by schedule state, then by the relevant start/end time, then newest created.
        .sortedWith(
            compareBy<CommunityEvent> { !it.pinned }
                .thenComparator { left, right ->
                    val leftSchedule = getEventScheduleSummary(event = left, now = now)
                    val rightSchedule = getEventScheduleSummary(event = right, now = now)
                    // Both schedules are recomputed for each comparison with the shared now;
                    // getEventStateOrder ranks the states.
                    val stateDiff = getEventStateOrder(leftSchedule.state) - getEventStateOrder(rightSchedule.state)
                    if (stateDiff != 0) {
                        return@thenComparator stateDiff
                    }
                    // Upcoming events sort by start, others by end, ascending; ends at 5000 and
                    // 8000 give -3000, so the earlier end comes first.
                    val leftTime = if (leftSchedule.state == EventScheduleState.UPCOMING) {
                        leftSchedule.startAt
                    } else {
                        leftSchedule.endAt
                    }
                    val rightTime = if (rightSchedule.state == EventScheduleState.UPCOMING) {
                        rightSchedule.startAt
                    } else {
                        rightSchedule.endAt
                    }
                    when {
                        // The difference is clamped before toInt, so gaps beyond Int range, about
                        // 24.8 days in milliseconds, keep their sign.
                        leftTime != null && rightTime != null && leftTime != rightTime -> {
                            (leftTime - rightTime).coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong()).toInt()
                        }
                        // Events with a time sort before ones without; if neither has one, or both
                        // have the same, newer createdAt comes first and null counts as 0.
                        leftTime != null && rightTime == null -> -1
                        rightTime != null && leftTime == null -> 1
                        else -> ((right.createdAt ?: 0L) - (left.createdAt ?: 0L)).coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong()).toInt()
                    }
                }
        )
}
