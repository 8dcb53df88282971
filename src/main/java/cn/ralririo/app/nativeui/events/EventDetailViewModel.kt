/*
 * Loads one community event along with its showcase and leaderboard, and lets the signed-in user
 * join that event. All results go into a single Compose-observable state. Construction starts a
 * load, and retry runs the same load again. The event and showcase requests run concurrently and
 * handle session errors differently: the event is fetched again as a guest, while the showcase
 * falls back to empty lists. Joining copies the returned participant list into the loaded event.
 */
package cn.ralririo.app.nativeui.events

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import cn.ralririo.app.data.CommunityEvent
import cn.ralririo.app.data.EventRepository
import cn.ralririo.app.data.EventShowcaseEnvelope
import cn.ralririo.app.data.NativeApiException
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * A credential counts as absent when it is null or blank. Joining needs both credentials, while
 * loading works with either, both or neither.
 */
internal class EventDetailViewModel(
    private val eventId: String,
    private val currentUserId: String? = null,
    private val currentSessionToken: String? = null,
    private val repository: EventRepository = EventRepository.shared
) : ViewModel() {
    /**
     * Only this class writes the state, and each write replaces the whole value, through copy or a
     * fresh instance, so observers see one consistent snapshot.
     */
    var uiState by mutableStateOf(EventDetailUiState())
        private set

    init {
        load()
    }

    fun retry() {
        load()
    }

    fun clearNotice() {
        uiState = uiState.copy(noticeMessage = null)
    }

    fun joinEvent() {
        val userId = currentUserId?.takeIf { it.isNotBlank() }
        val sessionToken = currentSessionToken?.takeIf { it.isNotBlank() }
        val event = uiState.event ?: return
        // The call returns quietly when no event is loaded, when either credential is missing, or
        // while a join is already running, so repeated taps send one request.
        if (userId == null || sessionToken == null || uiState.isJoining) return
        // An event already marked as joined gets a notice instead of a network call.
        if (event.isJoined) {
            uiState = uiState.copy(noticeMessage = "你已经报过名了")
            return
        }

        viewModelScope.launch {
            uiState = uiState.copy(isJoining = true, errorMessage = null, noticeMessage = null)
            runCatching {
                // The event captured before the request is the one copied on success, so only its
                // participants and joined flag change.
                repository.joinEvent(
                    eventId = event.id,
                    userId = userId,
                    sessionToken = sessionToken
                )
            }.onSuccess { result ->
                uiState = uiState.copy(
                    isJoining = false,
                    event = event.copy(
                        participants = result.participants,
                        isJoined = true
                    ),
                    noticeMessage = if (result.alreadyJoined) "你已经报过名了" else "报名成功"
                )
            }.onFailure { throwable ->
                val message = when (throwable) {
                    is NativeApiException -> throwable.message
                    else -> throwable.message ?: "报名失败"
                }
                // On failure the loaded event and showcase stay on screen and only the error
                // message is set.
                uiState = uiState.copy(
                    isJoining = false,
                    errorMessage = message
                )
            }
        }
    }

    private fun load() {
        viewModelScope.launch {
            // During a retry the previous event stays in state while old messages are cleared.
            uiState = uiState.copy(
                isLoading = true,
                errorMessage = null,
                noticeMessage = null
            )
            runCatching {
                // Both requests run at the same time. An exception from either await leaves the
                // block and is caught by runCatching, so any failure produces the error state.
                supervisorScope {
                    val eventTask = async { loadEventWithGuestFallback() }
                    val showcaseTask = async { loadShowcaseSafely() }
                    eventTask.await() to showcaseTask.await()
                }
            }.onSuccess { (event, showcase) ->
                uiState = EventDetailUiState(
                    isLoading = false,
                    event = event,
                    showcase = showcase.items,
                    leaderboard = showcase.leaderboard,
                    errorMessage = null
                )
            }.onFailure { throwable ->
                val message = when (throwable) {
                    is NativeApiException -> throwable.message
                    else -> throwable.message ?: "活动详情加载失败"
                }
                // A failed load clears the event, showcase and leaderboard together.
                uiState = EventDetailUiState(
                    isLoading = false,
                    event = null,
                    showcase = emptyList(),
                    leaderboard = emptyList(),
                    errorMessage = message
                )
            }
        }
    }

    companion object {
        fun provideFactory(
            eventId: String,
            currentUserId: String? = null,
            currentSessionToken: String? = null
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                /**
                 * The cast is unchecked because modelClass is ignored and this view model type is
                 * always returned.
                 */
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return EventDetailViewModel(
                        eventId = eventId,
                        currentUserId = currentUserId,
                        currentSessionToken = currentSessionToken
                    ) as T
                }
            }
        }
    }

    private suspend fun loadEventWithGuestFallback(): CommunityEvent {
        val userId = currentUserId?.takeIf { it.isNotBlank() }
        val sessionToken = currentSessionToken?.takeIf { it.isNotBlank() }
        return try {
            repository.getEvent(
                eventId = eventId,
                userId = userId,
                sessionToken = sessionToken
            )
        } catch (throwable: NativeApiException) {
            // A rejected session falls back to loading the event as a guest.
            val shouldRetryAsGuest = throwable.code == "UNAUTHENTICATED" ||
                throwable.code == "SESSION_MISMATCH"
            // Other error codes are rethrown. So is a session error when no credentials were sent,
            // since a guest retry would repeat the same request. For example, SESSION_MISMATCH
            // with a user id but no token still retries as a guest.
            if (!shouldRetryAsGuest || (userId == null && sessionToken == null)) {
                throw throwable
            }

            // If the guest request also fails, its exception reaches load and becomes the error
            // state.
            repository.getEvent(eventId = eventId)
        }
    }

    /**
     * The showcase is requested without credentials. Session errors give empty items and
     * leaderboard, and any other error fails the whole load.
     */
    private suspend fun loadShowcaseSafely(): EventShowcaseEnvelope {
        return try {
            repository.getEventShowcase(eventId)
        } catch (throwable: NativeApiException) {
            if (throwable.code == "UNAUTHENTICATED" || throwable.code == "SESSION_MISMATCH") {
                EventShowcaseEnvelope(items = emptyList(), leaderboard = emptyList())
            } else {
                throw throwable
            }
        }
    }
}
