/*
 * Turns a JSON response into a NotificationFeed by reading the array under "data" and mapping each
 * usable object, in order, to a UserNotification.
 */
package cn.ralririo.app.data

import org.json.JSONArray
import org.json.JSONObject

data class NotificationFeed(
    val notifications: List<UserNotification>,
) {
    companion object {
        fun fromResponse(response: JSONObject): NotificationFeed {
            // If "data" is missing or is not an array, an empty array is used, so the result is an
            // empty feed rather than an error.
            val rows = (response.opt("data") as? JSONArray) ?: JSONArray()
            return NotificationFeed(
                notifications = buildList {
                    for (index in 0 until rows.length()) {
                        // Entries that are not objects, or that have a blank id, are skipped. For
                        // example, [{"id":"a"}, 5, {"id":" "}] yields one notification. A blank
                        // title or time is replaced by a fixed fallback string.
                        val item = rows.optJSONObject(index) ?: continue
                        val id = item.stringValue("id")
                        if (id.isBlank()) continue
                        add(
                            UserNotification(
                                id = id,
                                type = item.notificationTypeValue("type"),
                                title = item.stringValue("title").ifBlank { "\u7cfb\u7edf\u901a\u77e5" },
                                content = item.stringValue("content"),
                                timeLabel = item.stringValue("time").ifBlank { "\u521a\u521a" },
                                read = item.booleanValue("read"),
                                actionLabel = item.stringValue("actionLabel").takeIf { it.isNotBlank() },
                            ),
                        )
                    }
                },
            )
        }
    }
}
