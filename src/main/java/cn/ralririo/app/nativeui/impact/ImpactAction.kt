/*
 * Holds one suggested step's title, detail text and reward label.
 */
package cn.ralririo.app.nativeui.impact

internal data class ImpactAction(
    val title: String,
    val detail: String,
    val rewardLabel: String,
)
