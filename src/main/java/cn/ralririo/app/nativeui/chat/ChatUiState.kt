/*
 * Holds one immutable snapshot of the chat screen: the signed-in user, channel search and filter
 * settings, the open channel's messages, presence, the draft, and loading, sending, error and
 * notice flags. The defaults describe a guest who is still loading and has nothing selected.
 */
package cn.ralririo.app.nativeui.chat

import cn.ralririo.app.data.ChatChannel
import cn.ralririo.app.data.ChatMessage
import cn.ralririo.app.data.ChatPresenceSnapshot

data class ChatUiState(
    val currentUserId: String? = null,
    val currentUserName: String = "",
    val currentUserAvatar: String = "",
    val channelSearchQuery: String = "",
    val channelFilter: ChatChannelFilter = ChatChannelFilter.All,
    val channels: List<ChatChannel> = emptyList(),
    val visibleChannels: List<ChatChannel> = emptyList(),
    val activeChannelId: String = "",
    val messages: List<ChatMessage> = emptyList(),
    val presence: ChatPresenceSnapshot = ChatPresenceSnapshot(0, 0, emptyList(), emptyList()),
    val draftMessage: String = "",
    val lastSeenByChannel: Map<String, Long> = emptyMap(),
    val isGuest: Boolean = true,
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val isMessagesLoading: Boolean = false,
    val isSending: Boolean = false,
    val errorMessage: String? = null,
    val noticeMessage: String? = null,
) {
    /**
     * Searches the full channels list rather than visibleChannels, so the open channel still
     * resolves when filtered out. It is null when no id matches, and the first match wins on
     * duplicates.
     */
    val activeChannel: ChatChannel?
        get() = channels.firstOrNull { it.id == activeChannelId }
}
