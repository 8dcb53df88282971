/*
 * Turns a server response into an immutable snapshot of a user's influence state: credits,
 * experience, level, check-in streak, metrics summary, optional pass and cycles, and the task
 * list. fromResponse reads every field from the response's data object. The status-filtered task
 * views are derived from tasks rather than stored.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class InfluenceStateSnapshot(
    val credits: Int,
    val exp: Int,
    val level: Int,
    val consecutiveDays: Int,
    val isCheckedInToday: Boolean,
    val summary: InfluenceMetricsSummary,
    val pass: InfluencePassState?,
    val tasks: List<InfluenceTaskItem>,
    val cycles: InfluenceCycles?,
) {
    /**
     * These lists are rebuilt from tasks on every read. A task whose status matches none of the
     * three exact strings appears in none of them.
     */
    val claimableTasks: List<InfluenceTaskItem>
        get() = tasks.filter { it.status == "completed" }

    val inProgressTasks: List<InfluenceTaskItem>
        get() = tasks.filter { it.status == "in-progress" }

    val lockedTasks: List<InfluenceTaskItem>
        get() = tasks.filter { it.status == "locked" }

    companion object {
        fun fromResponse(response: JSONObject): InfluenceStateSnapshot {
            // optJSONObject gives null when data is absent or not an object, so the empty fallback
            // lets every read below proceed.
            val data = response.optJSONObject("data") ?: JSONObject()
            val credits = data.intValue("credits")
            val exp = data.intValue("exp")
            val rawLevel = data.intValue("level")
            // A missing or non-positive level is treated as level 1
            val level = if (rawLevel > 0) rawLevel else 1
            val consecutiveDays = data.intValue("consecutiveDays")
            val isCheckedInToday = data.booleanValue("isCheckedInToday")
            val summary = InfluenceMetricsSummary.fromJson(data.optJSONObject("summary"))
            // Pass and cycles stay null when their objects are absent, while summary is always
            // built, even when its object is null.
            val pass = data.optJSONObject("pass")?.let(InfluencePassState::fromJson)
            val tasks = data.optJSONArray("tasks").toObjectList().map(InfluenceTaskItem::fromJson)
            val cycles = data.optJSONObject("cycles")?.let(InfluenceCycles::fromJson)

            return InfluenceStateSnapshot(
                credits = credits,
                exp = exp,
                level = level,
                consecutiveDays = consecutiveDays,
                isCheckedInToday = isCheckedInToday,
                summary = summary,
                pass = pass,
                tasks = tasks,
                cycles = cycles,
            )
        }
    }
}
