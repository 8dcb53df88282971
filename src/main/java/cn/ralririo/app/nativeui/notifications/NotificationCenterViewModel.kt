/*
 * Loads the signed-in user's notifications from the repository into one Compose-observed state
 * that the UI reads and that is replaced through copy. Construction normalizes the credentials and
 * immediately calls refresh. Refresh either marks the screen as guest and stops, or launches a
 * coroutine. That coroutine sets a loading flag, fetches, then writes either the feed or an error
 * message.
 */
package cn.ralririo.app.nativeui.notifications

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import cn.ralririo.app.data.NativeApiException
import cn.ralririo.app.data.NotificationRepository
import kotlinx.coroutines.launch

class NotificationCenterViewModel(
    private val currentUserId: String? = null,
    private val currentSessionToken: String? = null,
    private val repository: NotificationRepository = NotificationRepository.shared,
) : ViewModel() {
    /**
     * Blank ids or tokens are stored as null, and either one missing marks the user as guest; for
     * example id "u1" with token "  " gives a null token and isGuest true.
     */
    var uiState by mutableStateOf(
        NotificationCenterUiState(
            currentUserId = currentUserId?.takeIf { it.isNotBlank() },
            currentSessionToken = currentSessionToken?.takeIf { it.isNotBlank() },
            isGuest = currentUserId.isNullOrBlank() || currentSessionToken.isNullOrBlank(),
        )
    )
        private set

    /**
     * Runs after uiState is initialized, since the property is declared first, so the first load
     * starts as soon as the view model is created.
     */
    init {
        refresh()
    }

    fun selectFilter(filter: NotificationFilter) {
        // Returns early when the filter is unchanged, leaving the state object untouched.
        if (uiState.selectedFilter == filter) return
        uiState = uiState.copy(selectedFilter = filter)
    }

    fun clearError() {
        uiState = uiState.copy(errorMessage = null)
    }

    fun refresh() {
        // Credentials are read back from state, not the constructor parameters. With no usable id,
        // the screen is reset to guest with both flags and the error cleared, and no request is
        // made.
        val userId = uiState.currentUserId?.takeIf { it.isNotBlank() } ?: run {
            uiState = uiState.copy(
                isGuest = true,
                isLoading = false,
                isRefreshing = false,
                errorMessage = null,
            )
            return
        }
        // Same guest reset when the token is missing or blank.
        val token = uiState.currentSessionToken?.takeIf { it.isNotBlank() } ?: run {
            uiState = uiState.copy(
                isGuest = true,
                isLoading = false,
                isRefreshing = false,
                errorMessage = null,
            )
            return
        }

        viewModelScope.launch {
            // Only one flag is set: isLoading for a first load with an empty list, or isRefreshing
            // when notifications are already shown, so the old list stays visible while reloading.
            uiState = uiState.copy(
                isGuest = false,
                isLoading = uiState.notifications.isEmpty(),
                isRefreshing = uiState.notifications.isNotEmpty(),
                errorMessage = null,
            )
            // Any exception thrown by the repository call is caught. On success the list is
            // replaced wholesale. On failure the previous list is kept, the flags drop, and the
            // message is set, with a fixed fallback text for non-NativeApiException errors that
            // carry no message.
            runCatching {
                repository.getNotifications(userId = userId, sessionToken = token)
            }
                .onSuccess { feed ->
                    uiState = uiState.copy(
                        notifications = feed.notifications,
                        isGuest = false,
                        isLoading = false,
                        isRefreshing = false,
                        errorMessage = null,
                    )
                }
                .onFailure { error ->
                    uiState = uiState.copy(
                        isGuest = false,
                        isLoading = false,
                        isRefreshing = false,
                        errorMessage = when (error) {
                            is NativeApiException -> error.message
                            else -> error.message ?: "消息加载失败"
                        },
                    )
                }
        }
    }

    companion object {
        /**
         * Builds a provider factory that passes the given credentials to the constructor, while
         * the default shared repository is used. Create ignores modelClass and casts the new
         * instance to T.
         */
        fun Factory(
            currentUserId: String? = null,
            currentSessionToken: String? = null,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return NotificationCenterViewModel(
                    currentUserId = currentUserId,
                    currentSessionToken = currentSessionToken,
                ) as T
            }
        }
    }
}
