/*
 * Describes a perk by title, unlock level and description, private here.
 */
package cn.ralririo.app.nativeui.impact

private data class ImpactPerk(
    val title: String,
    val unlockLevel: Int,
    val description: String,
)
