/*
 * Keeps, per scope, a map of channel id to last-seen timestamp in memory only.
 */
package cn.ralririo.app.data

class InMemoryChatLastSeenStore(
    private val values: MutableMap<String, MutableMap<String, Long>> = mutableMapOf(),
) : ChatLastSeenStore {
    override fun readLastSeenMap(scope: String): Map<String, Long> {
        // An unknown scope yields an empty map.
        return values[scope].orEmpty()
    }

    override fun markSeen(scope: String, channelId: String, timestamp: Long) {
        // Blank channel ids and timestamps of zero or less are ignored; a later valid call
        // overwrites the stored timestamp, even with a smaller value.
        if (channelId.isBlank() || timestamp <= 0L) return
        values.getOrPut(scope) { mutableMapOf() }[channelId] = timestamp
    }
}
