/*
 * Parses a response's data array into messages, keeping array order; unlike channels, an empty
 * result stays empty.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class ChatMessageEnvelope(
    val messages: List<ChatMessage>
) {
    companion object {
        fun fromResponse(response: JSONObject): ChatMessageEnvelope {
            val messages = response.optJSONArray("data")
                .toObjectList()
                .mapIndexed { index, json -> ChatMessage.fromJson(json, index) }
            return ChatMessageEnvelope(messages)
        }
    }
}
