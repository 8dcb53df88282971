/*
 * Describes a category by its label, optional aliases and subcategories.
 */
package cn.ralririo.app.data

internal data class CategoryDefinition(
    val label: String,
    val aliases: Set<String> = emptySet(),
    val subCategories: List<SubCategoryDefinition> = emptyList(),
)
