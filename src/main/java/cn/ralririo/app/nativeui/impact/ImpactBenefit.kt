/*
 * Pairs a benefit title with its detail text for display.
 */
package cn.ralririo.app.nativeui.impact

internal data class ImpactBenefit(
    val title: String,
    val detail: String,
)
