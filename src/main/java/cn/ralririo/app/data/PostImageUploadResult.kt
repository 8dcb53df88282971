/*
 * Parses an image upload response into its url, and require throws IllegalArgumentException when
 * that url is blank.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class PostImageUploadResult(
    val url: String
) {
    companion object {
        fun fromResponse(response: JSONObject): PostImageUploadResult {
            val url = response.stringValue("url")
            require(url.isNotBlank()) { "Missing required field: url" }
            return PostImageUploadResult(url = url)
        }
    }
}
