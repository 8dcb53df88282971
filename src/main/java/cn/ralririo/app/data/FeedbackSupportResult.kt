/*
 * Parses a support response into the support count and whether the viewer supports the item.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class FeedbackSupportResult(
    val supportCount: Int,
    val viewerSupported: Boolean,
) {
    companion object {
        /**
         * Reads the top-level object directly, with no "data" unwrapping.
         */
        fun fromResponse(response: JSONObject): FeedbackSupportResult = FeedbackSupportResult(
            supportCount = intValue(response, "supportCount"),
            viewerSupported = booleanValue(response, "viewerSupported"),
        )
    }
}
