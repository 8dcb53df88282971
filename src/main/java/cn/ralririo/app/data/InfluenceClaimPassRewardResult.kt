/*
 * Turns a pass-reward claim response into a typed result. Negative credits or exp and a level at
 * or below zero become null, and the nested pass object is parsed only when present.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class InfluenceClaimPassRewardResult(
    val alreadyClaimed: Boolean,
    val credits: Int?,
    val exp: Int?,
    val level: Int?,
    val pass: InfluencePassState?
) {
    companion object {
        fun fromResponse(response: JSONObject): InfluenceClaimPassRewardResult {
            // Example: credits -1 gives null, credits 0 stays 0, and level 0 gives null.
            return InfluenceClaimPassRewardResult(
                alreadyClaimed = response.booleanValue("alreadyClaimed"),
                credits = response.intValue("credits").takeIf { it >= 0 },
                exp = response.intValue("exp").takeIf { it >= 0 },
                level = response.intValue("level").takeIf { it > 0 },
                pass = response.optJSONObject("pass")?.let(InfluencePassState::fromJson)
            )
        }
    }
}
