/*
 * Holds a drawer level's progress as ratio, percent and remaining experience.
 */
package cn.ralririo.app.nativeui.chrome

internal data class DrawerLevelProgress(
    val progressRatio: Float,
    val progressPercent: Int,
    val remainingExp: Int,
)
