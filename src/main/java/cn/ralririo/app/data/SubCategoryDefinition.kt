/*
 * Holds a sub-category label plus alternative names, empty by default.
 */
package cn.ralririo.app.data

internal data class SubCategoryDefinition(
    val label: String,
    val aliases: Set<String> = emptySet(),
)
