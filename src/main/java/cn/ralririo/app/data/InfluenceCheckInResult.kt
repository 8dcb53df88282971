/*
 * Turns a check-in response into the reward, optional progress numbers and a task list, turning
 * out-of-range numbers into null.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class InfluenceCheckInResult(
    val reward: Int,
    val credits: Int?,
    val exp: Int?,
    val level: Int?,
    val consecutiveDays: Int?,
    val tasks: List<InfluenceTaskItem>,
) {
    companion object {
        fun fromResponse(response: JSONObject): InfluenceCheckInResult {
            // The reward is kept as read, with no range check.
            val reward = intValue(response, "reward")
            // Credits and exp keep zero but become null when negative: -1 becomes null, 0 stays 0.
            val credits = intValue(response, "credits").takeIf { it >= 0 }
            val exp = intValue(response, "exp").takeIf { it >= 0 }
            // Level and streak must be positive, so a level of 0 becomes null.
            val level = intValue(response, "level").takeIf { it > 0 }
            val consecutiveDays = intValue(response, "consecutiveDays").takeIf { it > 0 }
            // Each object in the "tasks" array is mapped through InfluenceTaskItem.fromJson.
            val tasks = response.optJSONArray("tasks").toObjectList().map(InfluenceTaskItem::fromJson)
            return InfluenceCheckInResult(
                reward = reward,
                credits = credits,
                exp = exp,
                level = level,
                consecutiveDays = consecutiveDays,
                tasks = tasks,
            )
        }
    }
}
