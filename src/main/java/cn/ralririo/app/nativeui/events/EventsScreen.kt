/*
 * Renders the events list screen. EventsRoute obtains an EventsViewModel and reads its uiState.
 * While the first load has no events, it shows a full-screen loading view. Otherwise it shows a
 * lazy list: a header, filter chips, an error banner when needed, and either the visible events or
 * an empty card. User actions go back to the view model as calls to refresh, onQueryChange,
 * clearFilters and selectFilter, and the resulting state changes recompose the list. Card taps
 * pass an event id to onOpenEvent or a URL to the platform URI handler.
 */
package cn.ralririo.app.nativeui.events

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.ralririo.app.nativeui.components.RalriRioBrandedLoadingScreen
import cn.ralririo.app.nativeui.components.RalriRioMetaChip
import cn.ralririo.app.nativeui.components.RalriRioSearchField
import cn.ralririo.app.nativeui.components.RalriRioSurfaceCard

/**
 * The viewModel key joins the user id and session token, falling back to "guest" and "none". A
 * different user or token therefore gets its own view model instance instead of reusing one built
 * with the old factory arguments.
 */
@Composable
fun EventsRoute(
    currentUserId: String? = null,
    currentSessionToken: String? = null,
    onOpenEvent: (String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: EventsViewModel = viewModel(
        key = "events:${currentUserId ?: "guest"}:${currentSessionToken ?: "none"}",
        factory = EventsViewModel.Factory(
            currentUserId = currentUserId,
            currentSessionToken = currentSessionToken,
        ),
    ),
) {
    val uiState = viewModel.uiState
    val uriHandler = LocalUriHandler.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Held with remember, not rememberSaveable, so it survives recomposition but starts as false
    // again after the composition is recreated, for example after a configuration change.
    val hasSeenResume = remember { mutableStateOf(false) }

    // Refresh whenever the screen comes back to the foreground, skipping the first resume.
    DisposableEffect(lifecycleOwner, viewModel) {
        // Example: when the screen first opens, ON_RESUME only sets the flag. After opening a
        // detail screen and coming back, the second ON_RESUME calls refresh.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                if (hasSeenResume.value) {
                    viewModel.refresh()
                } else {
                    hasSeenResume.value = true
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose, or when lifecycleOwner or viewModel changes, keeps a
        // stale observer from refreshing an old view model.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // The loading screen replaces the list only when no events are held yet. A refresh over
    // existing events keeps the list visible, and the header chip shows the refreshing label
    // instead.
    if (uiState.isLoading && uiState.events.isEmpty()) {
        RalriRioBrandedLoadingScreen(
            message = "正在同步活动列表与报名状态",
            modifier = modifier,
            title = "活动广场",
        )
        return
    }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            EventsHeader(
                uiState = uiState,
                onRefreshEvents = { viewModel.refresh() },
                onQueryChange = viewModel::onQueryChange,
                onClearFilters = { viewModel.clearFilters() },
            )
        }
        item {
            EventsFilterBar(
                uiState = uiState,
                viewModel = viewModel,
            )
        }
        // The banner sits above the events rather than replacing them, so a failed refresh keeps
        // showing whatever events are already loaded.
        if (uiState.errorMessage != null) {
            item {
                EventsErrorBanner(
                    uiState = uiState,
                    onRefreshEvents = viewModel::refresh,
                )
            }
        }
        // This checks visibleEvents, not events, so a search or filter that matches nothing shows
        // the empty card even when events are loaded.
        if (uiState.visibleEvents.isEmpty()) {
            item {
                EventsEmptyState()
            }
        } else {
            items(
                items = uiState.visibleEvents,
                key = { it.id },
            ) { event ->
                EventCard(
                    event = event,
                    onOpenDetail = onOpenEvent,
                    onOpenUrl = uriHandler::openUri,
                )
            }
        }
    }
}

/**
 * Title, the search field over inputQuery, and the refresh and clear chips.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun EventsHeader(
    uiState: EventsUiState,
    onRefreshEvents: () -> Unit,
    onQueryChange: (String) -> Unit,
    onClearFilters: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            text = "活动广场",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleLarge,
        )
        RalriRioSearchField(
            value = uiState.inputQuery,
            onValueChange = onQueryChange,
            placeholder = "搜活动标题、奖励或规则",
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            RalriRioMetaChip(
                label = if (uiState.isRefreshing) "刷新中" else "刷新",
                onClick = onRefreshEvents,
            )
            RalriRioMetaChip(label = "清空", onClick = onClearFilters)
        }
    }
}

/**
 * Shows one chip per entry in uiState.filters, marking the chip whose string equals
 * selectedFilter. The view model is passed in only so the chips can call selectFilter.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun EventsFilterBar(
    uiState: EventsUiState,
    viewModel: EventsViewModel,
) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        uiState.filters.forEach { filter ->
            RalriRioMetaChip(
                label = filter,
                selected = filter == uiState.selectedFilter,
                onClick = { viewModel.selectFilter(filter) },
            )
        }
    }
}

@Composable
private fun EventsErrorBanner(
    uiState: EventsUiState,
    onRefreshEvents: () -> Unit,
) {
    RalriRioSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // orEmpty only guards the type, since the caller shows this banner only when
            // errorMessage is non-null.
            Text(
                text = uiState.errorMessage.orEmpty(),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Retry calls the same refresh as the header chip and the resume observer.
            RalriRioMetaChip(label = "重试", onClick = onRefreshEvents)
        }
    }
}

@Composable
private fun EventsEmptyState() {
    // Shown as a single list item when visibleEvents is empty, whether that comes from no data or
    // from filtering.
    RalriRioSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = "暂无符合条件的活动",
            modifier = Modifier.padding(18.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
