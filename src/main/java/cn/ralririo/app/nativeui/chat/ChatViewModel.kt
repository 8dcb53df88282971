/*
 * Holds the chat screen's state and drives it through the repository. refresh loads the channel
 * list and picks an active channel, and loadActiveChannel then fetches that channel's messages and
 * presence and records a last-seen time. Every change replaces uiState with a copy; whenever
 * channels, search text, filter, last-seen map or active id change, withVisibleChannels rebuilds
 * visibleChannels through filterChannels. filterChannels keeps the channels that match the query
 * and the filter, and puts unread ones first. Sending needs both a user id and a session token,
 * and a successful send reloads the active channel.
 */
package cn.ralririo.app.nativeui.chat

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import cn.ralririo.app.data.ChatChannel
import cn.ralririo.app.data.ChatLastSeenStore
import cn.ralririo.app.data.ChatRepository
import kotlinx.coroutines.launch

/**
 * Loads the channels on creation, then the active channel's messages and presence. Last-seen times
 * are kept per user, or under "guest" for a signed-out reader.
 */
class ChatViewModel(
    currentUserId: String? = null,
    sessionToken: String? = null,
    userName: String = "",
    userAvatar: String = "",
    private val lastSeenStore: ChatLastSeenStore,
    private val repository: ChatRepository = ChatRepository.shared,
) : ViewModel() {
    /**
     * A blank id is treated like a missing one: both "" and "  " give null, so last-seen times go
     * to the guest scope.
     */
    private val resolvedUserId = currentUserId?.takeIf { it.isNotBlank() }
    /**
     * A blank token counts as no token, which makes isGuest true and makes sendMessage return at
     * once.
     */
    private val resolvedSessionToken = sessionToken?.takeIf { it.isNotBlank() }
    private val lastSeenScope = resolvedUserId ?: "guest"

    /**
     * The setter is private, so every change goes through this class. isGuest is true when either
     * the id or the token is missing, so a user with an id but no token can read but not send.
     */
    var uiState by mutableStateOf(
        ChatUiState(
            currentUserId = resolvedUserId,
            currentUserName = userName,
            currentUserAvatar = userAvatar,
            isGuest = resolvedUserId == null || resolvedSessionToken == null,
        ),
    )
        private set

    init {
        // The first load starts as soon as the view model is built and runs in viewModelScope.
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            val hasChannels = uiState.channels.isNotEmpty()
            // The first load shows the full loading state, while later refreshes keep the list on
            // screen and show isRefreshing. Any earlier error is cleared.
            uiState = uiState.copy(isLoading = !hasChannels, isRefreshing = hasChannels, errorMessage = null)
            runCatching { repository.getChannels(resolvedUserId) }
                .onSuccess { envelope ->
                    val channels = envelope.channels
                    // Keeps the current channel if it is still in the new list, and otherwise
                    // falls back to the first channel.
                    val activeId = uiState.activeChannelId.takeIf { id -> channels.any { it.id == id } }
                        ?: channels.first().id
                    uiState = uiState.copy(
                        channels = channels,
                        activeChannelId = activeId,
                        lastSeenByChannel = lastSeenStore.readLastSeenMap(lastSeenScope),
                        isLoading = false,
                        isRefreshing = false,
                    ).withVisibleChannels()
                    // Runs in the same coroutine, after the state already holds the chosen active
                    // id.
                    loadActiveChannel()
                }
                .onFailure { error ->
                    uiState = uiState.copy(
                        isLoading = false,
                        isRefreshing = false,
                        errorMessage = error.asChatUiMessage("频道加载失败"),
                    )
                }
        }
    }

    fun selectChannel(channelId: String) {
        // Old messages are cleared at once so they never show under the new channel while it
        // loads.
        uiState = uiState.copy(activeChannelId = channelId, messages = emptyList()).withVisibleChannels()
        viewModelScope.launch { loadActiveChannel() }
    }

    /**
     * Only visibleChannels is recomputed; nothing is fetched again.
     */
    fun updateChannelSearchQuery(value: String) {
        uiState = uiState.copy(channelSearchQuery = value).withVisibleChannels()
    }

    fun selectChannelFilter(filter: ChatChannelFilter) {
        uiState = uiState.copy(channelFilter = filter).withVisibleChannels()
    }

    fun updateDraft(value: String) {
        uiState = uiState.copy(draftMessage = value)
    }

    fun dismissNotice() {
        uiState = uiState.copy(noticeMessage = null)
    }

    fun sendMessage() {
        val userId = resolvedUserId ?: return
        val token = resolvedSessionToken ?: return
        // Blocks a second send while one is in flight. Guests fall out earlier, at the two returns
        // above.
        if (uiState.isSending) return
        // Captured before launching, so the message goes to the channel that was active when send
        // was called.
        val channelId = uiState.activeChannelId
        viewModelScope.launch {
            uiState = uiState.copy(isSending = true, errorMessage = null, noticeMessage = null)
            runCatching {
                repository.saveChatMessage(
                    token, userId, uiState.currentUserName, uiState.currentUserAvatar, channelId, uiState.draftMessage,
                )
            }
                .onSuccess { result ->
                    uiState = uiState.copy(
                        isSending = false,
                        draftMessage = "",
                        noticeMessage = if (result.mentionReplies > 0) "已通知 ${result.mentionReplies} 位 AI 伙伴，回复稍后出现" else null,
                    )
                    // Reloads the channel so the sent message and any presence change show up.
                    loadActiveChannel()
                }
                .onFailure { error ->
                    uiState = uiState.copy(isSending = false, errorMessage = error.asChatUiMessage("消息发送失败"))
                }
        }
    }

    /**
     * Loads the active channel's messages and presence, then marks the channel seen up to its
     * newest message.
     */
    private suspend fun loadActiveChannel() {
        // With a blank active id nothing is fetched and no loading flag is set.
        val channelId = uiState.activeChannelId.takeIf { it.isNotBlank() } ?: return
        uiState = uiState.copy(isMessagesLoading = true)
        // The two requests run one after the other, and a failure in either means neither result
        // is applied.
        runCatching {
            repository.getChatMessages(channelId, resolvedUserId).messages to
                repository.getChatPresence(channelId, resolvedUserId)
        }
            .onSuccess { (messages, presence) ->
                // A reply for a channel the reader has already left is dropped.
                if (channelId != uiState.activeChannelId) return
                // Takes the later of the channel's lastMessageAt and the newest createdAt, with
                // null read as 0. For example, 100 and 120 give 120. Since seenAt is never below
                // lastMessageAt, filterChannels no longer counts the channel as unread.
                val seenAt = maxOf(
                    uiState.activeChannel?.lastMessageAt ?: 0L,
                    messages.maxOfOrNull { it.createdAt ?: 0L } ?: 0L,
                )
                // The mark is written before the map is read back below, so lastSeenByChannel
                // already holds it.
                lastSeenStore.markSeen(lastSeenScope, channelId, seenAt)
                uiState = uiState.copy(
                    messages = messages,
                    presence = presence,
                    lastSeenByChannel = lastSeenStore.readLastSeenMap(lastSeenScope),
                    isMessagesLoading = false,
                ).withVisibleChannels()
            }
            .onFailure { error ->
                uiState = uiState.copy(isMessagesLoading = false, errorMessage = error.asChatUiMessage("消息加载失败"))
            }
    }

    companion object {
        /**
         * Builds a factory whose view models use the default shared repository.
         */
        fun Factory(
            currentUserId: String? = null,
            sessionToken: String? = null,
            userName: String = "",
            userAvatar: String = "",
            lastSeenStore: ChatLastSeenStore,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // Returns a ChatViewModel whatever modelClass is requested, hence the unchecked cast.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ChatViewModel(currentUserId, sessionToken, userName, userAvatar, lastSeenStore) as T
        }
    }
}

/**
 * Must follow any change to channels, search text, filter, last-seen map or active id, or the
 * shown list goes stale.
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

internal fun Throwable.asChatUiMessage(fallback: String?): String? {
    // The exception's own message wins, and the fallback is used only when that message is null.
    return message ?: fallback
}

private fun filterChannels(
    channels: List<ChatChannel>,
    searchQuery: String,
    filter: ChatChannelFilter,
    lastSeenByChannel: Map<String, Long>,
    activeChannelId: String?,
): List<ChatChannel> {
    // Trimming and lowercasing, together with lowercasing name and prompt, make the match a
    // case-insensitive substring test. A blank query matches every channel.
    val normalizedQuery = searchQuery.trim().lowercase()
    // After filtering, the list is sorted with unread channels first, then by higher dailyCount,
    // then by newer lastMessageAt.
    return channels
        .filter { channel ->
            val matchesQuery = normalizedQuery.isBlank() ||
                channel.name.lowercase().contains(normalizedQuery) ||
                channel.prompt.lowercase().contains(normalizedQuery)
            // The active channel is never unread. Otherwise a channel is unread when lastMessageAt
            // is above the stored time, with missing values read as 0: 500 against 400 is unread,
            // and a null lastMessageAt never is.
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
