/*
 * Holds one task's reward, level gate, progress toward total and status. It is claimable only when
 * status is exactly completed, which matches the snapshot's claimable list.
 */
package cn.ralririo.app.data

data class InfluenceTaskItem(
    val id: String,
    val title: String,
    val description: String,
    val reward: Int,
    val requiredLevel: Int,
    val progress: Int,
    val total: Int,
    val status: String,
    val period: String,
    val cycleKey: String,
) {
    val isClaimable: Boolean
        get() = status == "completed"

    // Receiver for the JSON parsing extension
    companion object
}
