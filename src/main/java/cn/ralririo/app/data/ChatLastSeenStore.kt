/*
 * Contract for per-scope maps from channel id to last-seen timestamp.
 */
package cn.ralririo.app.data

interface ChatLastSeenStore {
    fun readLastSeenMap(scope: String): Map<String, Long>
    fun markSeen(scope: String, channelId: String, timestamp: Long)
}
