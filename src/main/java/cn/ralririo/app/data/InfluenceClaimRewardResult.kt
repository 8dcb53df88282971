/*
 * Turns a task-reward claim response into a typed result. The reward is kept as read, while
 * credits and exp below zero and a level at or below zero become null.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class InfluenceClaimRewardResult(
    val alreadyClaimed: Boolean,
    val reward: Int,
    val credits: Int?,
    val exp: Int?,
    val level: Int?,
    val tasks: List<InfluenceTaskItem>
) {
    companion object {
        fun fromResponse(response: JSONObject): InfluenceClaimRewardResult {
            return InfluenceClaimRewardResult(
                alreadyClaimed = response.booleanValue("alreadyClaimed"),
                reward = response.intValue("reward"),
                credits = response.intValue("credits").takeIf { it >= 0 },
                exp = response.intValue("exp").takeIf { it >= 0 },
                level = response.intValue("level").takeIf { it > 0 },
                tasks = response.optJSONArray("tasks").toObjectList().map {
                    // Each object from the tasks array becomes one InfluenceTaskItem, so the list
                    // follows the array's order.
                    InfluenceTaskItem.fromJson(it)
                }
            )
        }
    }
}
