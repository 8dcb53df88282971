/*
 * Builds an immutable tool record from an org.json object. fromJson reads each field through
 * helper accessors and fills blank or empty values with fallbacks. It also derives the display
 * icon, the image-URL flag and the access tags from the raw fields before calling the constructor.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class ManagedTool(
    val id: String,
    val name: String,
    val category: String,
    val url: String,
    val description: String,
    val readme: String,
    val icon: String,
    val displayIcon: String,
    val isIconImageUrl: Boolean,
    val githubRepoFullName: String,
    val githubDefaultBranch: String,
    val accessTags: List<String>,
    val ownerUserId: String,
    val ownerUserName: String,
    val ownerUserAvatar: String,
    val source: String,
    val isBuiltIn: Boolean,
    val createdAt: Long?,
    val updatedAt: Long?,
) {
    companion object {
        fun fromJson(json: JSONObject): ManagedTool {
            // A blank or missing icon becomes a fixed fallback string first, so displayIcon and
            // isIconImageUrl are derived from the same value that is stored.
            val icon = json.stringValue("icon").ifBlank { "\uD83D\uDE80" }
            // Tags present in the JSON win. Only an empty list triggers inference from whether url
            // and githubRepoFullName are non-blank; for example, a url with no repo passes true
            // and false.
            val accessTags = json.optStringList("accessTags").ifEmpty {
                inferAccessTags(json.stringValue("url").isNotBlank(), json.stringValue("githubRepoFullName").isNotBlank())
            }

            // Only id goes through requiredString. A blank source is stored as "manual", isBuiltIn
            // is false unless the JSON says otherwise, and each timestamp is looked up under both
            // a camelCase and a snake_case key.
            return ManagedTool(
                id = json.requiredString("id"),
                name = json.stringValue("name"),
                category = json.stringValue("category"),
                url = json.stringValue("url"),
                description = json.stringValue("description"),
                readme = json.stringValue("readme"),
                icon = icon,
                displayIcon = resolveToolDisplayIcon(icon),
                isIconImageUrl = isToolIconImageUrl(icon),
                githubRepoFullName = json.stringValue("githubRepoFullName"),
                githubDefaultBranch = json.stringValue("githubDefaultBranch"),
                accessTags = accessTags,
                ownerUserId = json.stringValue("ownerUserId"),
                ownerUserName = json.stringValue("ownerUserName"),
                ownerUserAvatar = json.stringValue("ownerUserAvatar"),
                source = json.stringValue("source").ifBlank { "manual" },
                isBuiltIn = json.optBoolean("isBuiltIn", false),
                createdAt = json.longValue("createdAt", "created_at"),
                updatedAt = json.longValue("updatedAt", "updated_at"),
            )
        }
    }
}
