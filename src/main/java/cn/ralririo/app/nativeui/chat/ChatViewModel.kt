package cn.ralririo.app.nativeui.chat

import cn.ralririo.app.data.ChatChannel
import cn.ralririo.app.data.NativeApiException

/**
 * Recomputes only visibleChannels from the current fields; call again after changing channels, the
 * search query, the filter, last-seen times or the active channel.
 */
internal fun ChatUiState.withVisibleChannels(): ChatUiState =
    copy(
        visibleChannels = filterChannels(
            channels = channels,
            searchQuery = channelSearchQuery,
            filter = channelFilter,
            lastSeenByChannel = lastSeenByChannel,
            activeChannelId = activeChannelId,
        ),
    )

/**
 * Falls back only when the throwable carries no message.
 */
internal fun Throwable.asChatUiMessage(fallback: String?): String? {
    return (this as? NativeApiException)?.message ?: message ?: fallback
}

private fun filterChannels(
    channels: List<ChatChannel>,
    searchQuery: String,
    filter: ChatChannelFilter,
    lastSeenByChannel: Map<String, Long>,
    activeChannelId: String?,
): List<ChatChannel> {
    // Blank or whitespace-only queries match every channel.
    val normalizedQuery = searchQuery.trim().lowercase()
    // Sort order: unread first, then higher dailyCount, then newest lastMessageAt. The stable sort
    // keeps input order on full ties.
    return channels
        .filter { channel ->
            val matchesQuery = normalizedQuery.isBlank() ||
                channel.name.lowercase().contains(normalizedQuery) ||
                channel.prompt.lowercase().contains(normalizedQuery)
            // The open channel is never unread. Missing timestamps count as 0, so a never-seen
            // channel with messages is unread.
            val hasUnread = channel.id != activeChannelId &&
                (channel.lastMessageAt ?: 0L) > (lastSeenByChannel[channel.id] ?: 0L)
            val matchesFilter = when (filter) {
                ChatChannelFilter.All -> true
                ChatChannelFilter.Unread -> hasUnread
                ChatChannelFilter.Active -> channel.dailyCount > 0
            }
            matchesQuery && matchesFilter
        }
        .sortedWith(
            compareByDescending<ChatChannel> { channel ->
                channel.id != activeChannelId &&
                    (channel.lastMessageAt ?: 0L) > (lastSeenByChannel[channel.id] ?: 0L)
            }
                .thenByDescending { it.dailyCount }
                .thenByDescending { it.lastMessageAt ?: 0L },
        )
}
