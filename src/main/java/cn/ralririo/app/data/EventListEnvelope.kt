/*
 * Wraps the event list parsed from a response's "data" array.
 */
package cn.ralririo.app.data

import org.json.JSONArray
import org.json.JSONObject

data class EventListEnvelope(
    val events: List<CommunityEvent>
) {
    companion object {
        fun fromResponse(response: JSONObject): EventListEnvelope {
            // An absent or non-array "data" field yields an empty event list instead of failing.
            val rawEvents = response.optJSONArray("data") ?: JSONArray()
            return EventListEnvelope(
                events = rawEvents
                    .toEventJsonList()
                    .map(CommunityEvent::fromJson)
            )
        }
    }
}
