/*
 * Classifies a community event as upcoming, ongoing, ended or unknown, and produces its display
 * text plus an optional countdown to the end. Structured data (a schedule mode and positive
 * epoch-millisecond start/end timestamps) is tried first. When there is none, or it decides no
 * state, the free-form legacy date text is scanned for dates and status keywords. Every result
 * passes through buildSummary, which alone decides whether a countdown is shown. Dates are both
 * rendered and parsed in the system default time zone, so the same timestamp can fall on different
 * days on different devices.
 */
package cn.ralririo.app.nativeui.events

import cn.ralririo.app.data.CommunityEvent
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * These millisecond units are used only by formatEventCountdown.
 */
private const val DAY_MS = 24L * 60L * 60L * 1000L
private const val HOUR_MS = 60L * 60L * 1000L
private const val MINUTE_MS = 60L * 1000L

/**
 * Matches year, month and day separated by '-', '/' or '.'; the two separators need not match, and
 * the word boundaries stop a match inside a longer run of digits.
 */
private val datePattern = Regex(
    """\b(\d{4})[-/.](\d{1,2})[-/.](\d{1,2})\b"""
)

private val localDateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

/**
 * Each list is matched against the legacy text as case-insensitive substrings and checked
 * independently, so one text can hit several lists at once.
 */
private val ongoingKeywords = listOf("长期进行中", "进行中", "报名中", "活动中", "ongoing", "rolling")

private val upcomingKeywords = listOf("即将开始", "未开始", "即将开放", "upcoming", "coming soon")

private val endedKeywords = listOf("已结束", "ended", "closed", "报名结束")

/**
 * A null event yields UNKNOWN with empty display text and no timestamps.
 */
fun getEventScheduleSummary(
    event: CommunityEvent?,
    now: Long = System.currentTimeMillis()
): EventScheduleSummary {
    if (event == null) {
        return buildSummary(EventScheduleState.UNKNOWN, "", null, null, now)
    }

    return getEventScheduleSummary(
        legacyDateText = event.date,
        scheduleMode = event.scheduleMode,
        startAt = event.startAt,
        endAt = event.endAt,
        now = now
    )
}

/**
 * Every comparison uses the single `now` value, so one call judges the start, the end and the
 * countdown against the same instant.
 */
fun getEventScheduleSummary(
    legacyDateText: String,
    scheduleMode: String?,
    startAt: Long?,
    endAt: Long?,
    now: Long = System.currentTimeMillis()
): EventScheduleSummary {
    val safeStartAt = normalizeTimestamp(startAt)
    val safeEndAt = normalizeTimestamp(endAt)
    // A non-blank schedule mode alone, even without usable timestamps, counts as structured data.
    val hasStructuredSchedule = !scheduleMode.isNullOrBlank() || safeStartAt != null || safeEndAt != null

    if (hasStructuredSchedule) {
        val displayText = buildEventScheduleDateText(
            scheduleMode = scheduleMode,
            startAt = safeStartAt,
            endAt = safeEndAt
        ).ifBlank {
            legacyDateText.trim()
        }

        // A mode of exactly "ongoing" with no usable timestamps is open-ended: it is ONGOING with
        // null bounds, so no countdown is shown.
        if (scheduleMode == "ongoing" && safeStartAt == null && safeEndAt == null) {
            return buildSummary(
                state = EventScheduleState.ONGOING,
                displayText = if (displayText.isBlank()) "长期进行中" else displayText,
                startAt = null,
                endAt = null,
                now = now
            )
        }

        // Both bounds are inclusive. With start 1000, end 2000 and now 2000, the state is ONGOING,
        // but buildSummary shows no countdown because it needs endAt > now.
        if (safeStartAt != null && safeEndAt != null) {
            return when {
                now < safeStartAt -> buildSummary(EventScheduleState.UPCOMING, displayText, safeStartAt, safeEndAt, now)
                now > safeEndAt -> buildSummary(EventScheduleState.ENDED, displayText, safeStartAt, safeEndAt, now)
                else -> buildSummary(EventScheduleState.ONGOING, displayText, safeStartAt, safeEndAt, now)
            }
        }

        // With only a start, the event is ONGOING from the start onward and can never become
        // ENDED; endAt is null here, so there is no countdown.
        if (safeStartAt != null) {
            return if (now < safeStartAt) {
                buildSummary(EventScheduleState.UPCOMING, displayText, safeStartAt, safeEndAt, now)
            } else {
                buildSummary(EventScheduleState.ONGOING, displayText, safeStartAt, safeEndAt, now)
            }
        }

        // With only an end, the event is ONGOING until that instant passes, and the countdown
        // shows while the end is still in the future.
        if (safeEndAt != null) {
            return if (now > safeEndAt) {
                buildSummary(EventScheduleState.ENDED, displayText, safeStartAt, safeEndAt, now)
            } else {
                buildSummary(EventScheduleState.ONGOING, displayText, safeStartAt, safeEndAt, now)
            }
        }
    }

    // This is reached when there is no structured data, or when a mode other than "ongoing" has no
    // usable timestamps; the mode is then ignored.
    return getLegacyEventScheduleSummary(legacyDateText, now)
}

/**
 * Dates use yyyy-MM-dd in the local zone. Bounds that fall on the same local day render as one
 * date; otherwise the two dates are joined with " - ". A single bound renders just its own date,
 * and with no bounds only the "ongoing" mode yields any text.
 */
fun buildEventScheduleDateText(
    scheduleMode: String?,
    startAt: Long?,
    endAt: Long?
): String {
    if (startAt != null && endAt != null) {
        val startDate = formatLocalDate(startAt)
        val endDate = formatLocalDate(endAt)
        return if (startDate == endDate) startDate else "$startDate - $endDate"
    }

    if (startAt != null) {
        return formatLocalDate(startAt)
    }

    if (endAt != null) {
        return formatLocalDate(endAt)
    }

    return if (scheduleMode == "ongoing") "长期进行中" else ""
}

/**
 * Each known state maps to a fixed label and tone, with the computed schedule attached; UNKNOWN
 * returns null.
 */
fun getEventStatusBadge(
    event: CommunityEvent?,
    now: Long = System.currentTimeMillis()
): EventStatusBadge? {
    val schedule = getEventScheduleSummary(event, now)
    return when (schedule.state) {
        EventScheduleState.ONGOING -> EventStatusBadge("进行中", EventStatusTone.ONGOING, schedule)
        EventScheduleState.UPCOMING -> EventStatusBadge("即将开始", EventStatusTone.UPCOMING, schedule)
        EventScheduleState.ENDED -> EventStatusBadge("已结束", EventStatusTone.ENDED, schedule)
        EventScheduleState.UNKNOWN -> null
    }
}

/**
 * Gives a rank from 0 to 3: ongoing first, then upcoming, unknown, and ended last.
 */
fun getEventStateOrder(state: EventScheduleState): Int = when (state) {
    EventScheduleState.ONGOING -> 0
    EventScheduleState.UPCOMING -> 1
    EventScheduleState.UNKNOWN -> 2
    EventScheduleState.ENDED -> 3
}

fun formatEventCountdown(
    targetTimestamp: Long,
    now: Long = System.currentTimeMillis()
): String {
    // The gap is clamped to at least one minute, so a past or imminent target still reads "1m".
    // For example, 90,061,000 ms is 1 day, 1 hour and 1 minute, giving "1d 1h"; 3,000,000 ms gives
    // "50m".
    val diff = maxOf(MINUTE_MS, targetTimestamp - now)
    val days = diff / DAY_MS
    val hours = (diff % DAY_MS) / HOUR_MS
    val minutes = (diff % HOUR_MS) / MINUTE_MS

    return when {
        days > 0L -> "${days}d ${hours}h"
        hours > 0L -> "${hours}h ${minutes}m"
        else -> "${maxOf(1L, minutes)}m"
    }
}

/**
 * Zero and negative timestamps are treated as absent, the same as null.
 */
private fun normalizeTimestamp(value: Long?): Long? {
    return if (value == null || value <= 0L) null else value
}

/**
 * Uses the system default zone, so the calendar day depends on the device's time zone setting.
 */
private fun formatLocalDate(timestamp: Long): String {
    return Instant.ofEpochMilli(timestamp)
        .atZone(ZoneId.systemDefault())
        .toLocalDate()
        .format(localDateFormatter)
}

private fun buildSummary(
    state: EventScheduleState,
    displayText: String,
    startAt: Long?,
    endAt: Long?,
    now: Long
): EventScheduleSummary {
    // A countdown appears only while the state is ONGOING with a future end; in every other case
    // the text is empty and the flag is false.
    val shouldShowCountdown = endAt != null && state == EventScheduleState.ONGOING && endAt > now
    return EventScheduleSummary(
        state = state,
        startAt = startAt,
        endAt = endAt,
        displayText = displayText,
        countdownText = if (shouldShowCountdown) formatEventCountdown(endAt!!, now) else "",
        showCountdown = shouldShowCountdown
    )
}

private fun getLegacyEventScheduleSummary(
    dateText: String,
    now: Long
): EventScheduleSummary {
    val displayText = dateText.trim()
    // Blank text yields UNKNOWN with empty display text.
    if (displayText.isBlank()) {
        return buildSummary(EventScheduleState.UNKNOWN, "", null, null, now)
    }

    val normalizedText = displayText.lowercase(Locale.ROOT)
    val hasOngoing = ongoingKeywords.any { normalizedText.contains(it.lowercase(Locale.ROOT)) }
    val hasUpcoming = upcomingKeywords.any { normalizedText.contains(it.lowercase(Locale.ROOT)) }
    val hasEnded = endedKeywords.any { normalizedText.contains(it.lowercase(Locale.ROOT)) }

    // With two or more dates, the span runs from the start of the first date to the end of the
    // last one, in text order rather than sorted order, and keywords are ignored.
    val windows = extractDateWindows(displayText)
    if (windows.size > 1) {
        val startAt = windows.first().first
        val endAt = windows.last().second
        return when {
            now < startAt -> buildSummary(EventScheduleState.UPCOMING, displayText, startAt, endAt, now)
            now > endAt -> buildSummary(EventScheduleState.ENDED, displayText, startAt, endAt, now)
            else -> buildSummary(EventScheduleState.ONGOING, displayText, startAt, endAt, now)
        }
    }

    // With one date, the window is that local day. Before the day ends, the state is UPCOMING only
    // if an upcoming keyword appears without an ongoing one; otherwise it is ONGOING, even before
    // the day starts, and any ended keyword is ignored.
    if (windows.size == 1) {
        val startAt = windows.first().first
        val endAt = windows.first().second
        return when {
            now > endAt -> buildSummary(EventScheduleState.ENDED, displayText, startAt, endAt, now)
            hasUpcoming && !hasOngoing -> buildSummary(EventScheduleState.UPCOMING, displayText, startAt, endAt, now)
            else -> buildSummary(EventScheduleState.ONGOING, displayText, startAt, endAt, now)
        }
    }

    // With no dates, keywords decide, in the order ended, then ongoing, then upcoming; text
    // containing both an ended keyword and an ongoing keyword is ENDED.
    return when {
        hasEnded -> buildSummary(EventScheduleState.ENDED, displayText, null, null, now)
        hasOngoing -> buildSummary(EventScheduleState.ONGOING, displayText, null, null, now)
        hasUpcoming -> buildSummary(EventScheduleState.UPCOMING, displayText, null, null, now)
        else -> buildSummary(EventScheduleState.UNKNOWN, displayText, null, null, now)
    }
}

// Each valid date found in the text becomes a whole-day window in the local time zone.
private fun extractDateWindows(value: String): List<Pair<Long, Long>> {
    return datePattern.findAll(value).mapNotNull { match ->
        val year = match.groupValues.getOrNull(1)?.toIntOrNull() ?: return@mapNotNull null
        val month = match.groupValues.getOrNull(2)?.toIntOrNull() ?: return@mapNotNull null
        val day = match.groupValues.getOrNull(3)?.toIntOrNull() ?: return@mapNotNull null
        // LocalDate.of throws on out-of-range values such as month 13 or day 31 in a 30-day month;
        // those matches are dropped.
        val date = runCatching { LocalDate.of(year, month, day) }.getOrNull() ?: return@mapNotNull null
        val zoneId = ZoneId.systemDefault()
        val startAt = date.atStartOfDay(zoneId).toInstant().toEpochMilli()
        // The end is one millisecond before the next local midnight, so a 23- or 25-hour
        // daylight-saving day keeps its true length.
        val endAt = date.plusDays(1).atStartOfDay(zoneId).toInstant().toEpochMilli() - 1L
        startAt to endAt
    }.toList()
}
