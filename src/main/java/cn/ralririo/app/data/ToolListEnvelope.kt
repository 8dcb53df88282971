/*
 * Builds the tool list from a JSON response's data array.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class ToolListEnvelope(
    val tools: List<ManagedTool>,
) {
    companion object {
        fun fromResponse(response: JSONObject): ToolListEnvelope {
            // A missing or non-array data field yields null, so tools ends up empty.
            val items = response.optJSONArray("data")
            val tools = items?.toObjectList()
                ?.map(ManagedTool::fromJson)
                .orEmpty()
            return ToolListEnvelope(tools = tools)
        }
    }
}
