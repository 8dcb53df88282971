/*
 * Builds the public feedback feed from a response by parsing each object in its data array with
 * fromJson and dropping items whose id is blank.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class PublicFeedbackFeed(
    val items: List<PublicFeedbackItem>,
) {
    companion object {
        fun fromResponse(response: JSONObject): PublicFeedbackFeed {
            val items = response.optJSONArray("data")
                .toObjectList()
                .map(PublicFeedbackItem::fromJson)
                .filter { it.id.isNotBlank() }
            return PublicFeedbackFeed(items = items)
        }
    }
}
