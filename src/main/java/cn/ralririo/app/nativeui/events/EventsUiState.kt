/*
 * Holds events screen state: query, selected filter, filter list, full and visible event lists,
 * flags and an optional error; loading starts true.
 */
package cn.ralririo.app.nativeui.events

import cn.ralririo.app.data.CommunityEvent

data class EventsUiState(
    val inputQuery: String = "",
    val selectedFilter: String = ALL_EVENT_FILTER,
    val filters: List<String> = buildEventFilters(),
    val events: List<CommunityEvent> = emptyList(),
    val visibleEvents: List<CommunityEvent> = emptyList(),
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
)
