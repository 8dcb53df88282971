package cn.ralririo.app.nativeui.events

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import cn.ralririo.app.data.CommunityEvent
import cn.ralririo.app.data.EventDetailModule
import cn.ralririo.app.data.EventLeaderboardEntry
import cn.ralririo.app.data.EventShowcaseItem
import cn.ralririo.app.nativeui.components.RalriRioBrandedLoadingScreen
import cn.ralririo.app.nativeui.components.RalriRioMetaChip
import cn.ralririo.app.nativeui.components.RalriRioSurfaceCard

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The view model key joins eventId, user and session token, with "guest" and "none" for nulls, so
 * signing in, out or switching accounts creates a fresh view model instead of reusing one built
 * with the old credentials.
 */
@Composable
fun EventDetailRoute(
    eventId: String,
    currentUserId: String? = null,
    currentSessionToken: String? = null,
    onRequireAuth: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    viewModel: EventDetailViewModel = viewModel(
        key = "event-detail:$eventId:${currentUserId ?: "guest"}:${currentSessionToken ?: "none"}",
        factory = EventDetailViewModel.provideFactory(
            eventId = eventId,
            currentUserId = currentUserId,
            currentSessionToken = currentSessionToken,
        ),
    ),
) {
    val uiState = viewModel.uiState

    when {
        // Loading is checked first, so the whole screen shows the loading view while isLoading is
        // set, even if an event is already held.
        uiState.isLoading -> {
            RalriRioBrandedLoadingScreen(
                message = "正在加载活动内容",
                modifier = modifier,
                title = "活动详情",
            )
        }

        // With no event, the error message is shown if there is one, otherwise the not-found text,
        // and retry is always offered.
        uiState.event == null -> {
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = uiState.errorMessage ?: "活动不存在",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                )
                Button(
                    onClick = viewModel::retry,
                    modifier = Modifier.padding(top = 16.dp),
                ) {
                    Text("重试")
                }
            }
        }

        else -> {
            // The non-null assertion holds because the null case is handled by the branch above.
            EventDetailScreen(
                event = uiState.event!!,
                showcase = uiState.showcase,
                leaderboard = uiState.leaderboard,
                isJoining = uiState.isJoining,
                noticeMessage = uiState.noticeMessage,
                errorMessage = uiState.errorMessage,
                onJoin = {
                    if (currentUserId.isNullOrBlank() || currentSessionToken.isNullOrBlank()) {
                        // Without both a non-blank user id and session token, joining is never
                        // attempted; if onRequireAuth is null the tap does nothing.
                        onRequireAuth?.invoke()
                    } else {
                        viewModel.joinEvent()
                    }
                },
                onClearNotice = viewModel::clearNotice,
                modifier = modifier,
            )
        }
    }
}

@Composable
private fun EventDetailScreen(
    event: CommunityEvent,
    showcase: List<EventShowcaseItem>,
    leaderboard: List<EventLeaderboardEntry>,
    isJoining: Boolean,
    noticeMessage: String?,
    errorMessage: String?,
    onJoin: () -> Unit,
    onClearNotice: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The URI handler is read once here and passed down to every section that opens links.
    val uriHandler = LocalUriHandler.current
    val scheduleSummary = getEventScheduleSummary(event)
    val statusBadge = getEventStatusBadge(event)

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            EventHeaderSection(
                event = event,
                statusBadge = statusBadge,
                noticeMessage = noticeMessage,
                onClearNotice = onClearNotice,
                errorMessage = errorMessage,
                scheduleSummary = scheduleSummary,
                isJoining = isJoining,
                onJoin = onJoin,
                uriHandler = uriHandler,
            )
        }

        // Each following section is added only when its data is present, so an event without them
        // shows just the header.
        if (event.badgeId.isNotBlank()) {
            item { EventBadgeSection(event) }
        }

        if (event.rules.isNotEmpty()) {
            item { EventRulesSection(event) }
        }

        if (event.prizes.isNotEmpty()) {
            item { EventPrizesSection(event) }
        }

        // The guide section appears when there is guide text or a detail config, even if only one
        // of them is present.
        if (event.postJoinGuide.isNotBlank() || event.detailConfig != null) {
            item { EventGuideSection(event, uriHandler) }
        }

        if (showcase.isNotEmpty()) {
            item { EventShowcaseSectionHeader() }
            // showcaseId is the lazy list key, so ids must be unique within the list or the
            // LazyColumn throws.
            items(
                items = showcase,
                key = { item -> item.showcaseId },
            ) { item ->
                EventShowcaseItemContent(item = item, uriHandler = uriHandler)
            }
        }

        if (leaderboard.isNotEmpty()) {
            item { EventLeaderboardSection(leaderboard) }
        }
    }
}

@Composable
internal fun DetailSectionCard(
    title: String,
    subtitle: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    RalriRioSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text = title,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleLarge,
                )
                // A blank subtitle is left out entirely so the title has no empty gap under it.
                if (subtitle.isNotBlank()) {
                    Text(
                        text = subtitle,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            content()
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ParticipationModuleCard(
    module: EventDetailModule,
    onOpenUrl: (String) -> Unit,
) {
    RalriRioSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (module.title.isNotBlank()) {
                Text(
                    text = module.title,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            if (module.description.isNotBlank()) {
                Text(
                    text = module.description,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            module.steps.forEachIndexed { index, step ->
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Steps are numbered from 1, and a blank title falls back to a generic step
                    // label, so the numbering stays continuous.
                    Text(
                        text = "${index + 1}. ${step.title.ifBlank { "步骤" }}",
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Bold,
                    )
                    if (step.description.isNotBlank()) {
                        Text(
                            text = step.description,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // A chip opens a link only when both label and URL are set; a label alone
                        // gives a highlighted, non-clickable chip, and a URL without a label shows
                        // nothing.
                        if (step.actionLabel.isNotBlank() && step.actionUrl.isNotBlank()) {
                            RalriRioMetaChip(
                                label = step.actionLabel,
                                onClick = { onOpenUrl(step.actionUrl) },
                            )
                        } else if (step.actionLabel.isNotBlank()) {
                            RalriRioMetaChip(
                                label = step.actionLabel,
                                emphasized = true,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Takes epoch milliseconds and formats them in the device's time zone without the year; 0 in UTC
 * gives "01-01 00:00".
 */
internal fun formatEventTimestamp(timestamp: Long): String {
    return Instant.ofEpochMilli(timestamp)
        .atZone(ZoneId.systemDefault())
        .toLocalDateTime()
        .format(DateTimeFormatter.ofPattern("MM-dd HH:mm"))
}
