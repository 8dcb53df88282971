/*
 * Holds the events screen state as Compose state and keeps the visible list derived from the
 * fetched events, the selected filter and the query. Construction starts a fetch through the
 * repository with the optional user id and session token. On success the events are stored and the
 * current filter and query are reapplied. On failure the old events stay and an error message is
 * set. The factory passes only the two ids, so the instances it creates use the shared repository.
 */
package cn.ralririo.app.nativeui.events

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import cn.ralririo.app.data.EventRepository
import cn.ralririo.app.data.NativeApiException
import kotlinx.coroutines.launch

class EventsViewModel(
    private val currentUserId: String? = null,
    private val currentSessionToken: String? = null,
    private val repository: EventRepository = EventRepository.shared,
) : ViewModel() {
    private val errorFallbackMessage = "活动加载失败"
    /**
     * Only this class replaces the state, always by copying it, so fields it does not set keep
     * their values.
     */
    var uiState: EventsUiState by mutableStateOf(EventsUiState())
        private set

    init {
        // The first fetch runs at creation while events are empty, so it shows as loading, not
        // refreshing.
        refresh()
    }

    fun onQueryChange(value: String) {
        // Filters the full event list rather than the previous visible list, so deleting
        // characters widens the results again.
        uiState = uiState.copy(
            inputQuery = value,
            visibleEvents = filterEvents(uiState.events, uiState.selectedFilter, value),
        )
    }

    fun selectFilter(value: String) {
        uiState = uiState.copy(
            selectedFilter = value,
            visibleEvents = filterEvents(uiState.events, value, uiState.inputQuery),
        )
    }

    fun clearFilters() {
        uiState = uiState.copy(
            inputQuery = "",
            selectedFilter = ALL_EVENT_FILTER,
            visibleEvents = filterEvents(uiState.events, ALL_EVENT_FILTER, ""),
        )
    }

    fun refresh() {
        viewModelScope.launch {
            // Before the fetch, the loading and refreshing flags follow the events already held and
            // any earlier error is cleared.
            uiState = uiState.copy(isLoading = uiState.events.isEmpty(), isRefreshing = uiState.events.isNotEmpty(), errorMessage = null)
            runCatching {
                repository.getEvents(
                    userId = currentUserId,
                    sessionToken = currentSessionToken,
                )
            }.onSuccess {
                // Reads the filter and query when the fetch completes, so changes made during the
                // fetch are applied.
                uiState = uiState.copy(
                    events = it.events,
                    visibleEvents = filterEvents(it.events, uiState.selectedFilter, uiState.inputQuery),
                    isLoading = false,
                    isRefreshing = false,
                    errorMessage = null,
                )
            }.onFailure {
                // Leaves the events untouched, so a failed refresh still shows the earlier list
                // alongside the error.
                uiState = uiState.copy(
                    isLoading = false,
                    isRefreshing = false,
                    errorMessage = if (it is NativeApiException) it.message else it.message ?: errorFallbackMessage,
                )
            }
        }
    }

    companion object {
        fun Factory(
            currentUserId: String? = null,
            currentSessionToken: String? = null,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Ignores modelClass and always builds this class.
                return EventsViewModel(currentUserId, currentSessionToken) as T
            }
        }
    }
}
