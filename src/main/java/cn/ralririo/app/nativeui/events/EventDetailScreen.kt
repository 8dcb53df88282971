/*
 * Renders a community event's detail page in Compose. A route composable reads its view model's
 * state and picks one of three views: a branded loading screen, an error column with a retry
 * button, or the full detail list. The list is a LazyColumn. Its header item is unconditional,
 * while the badge, rules, prizes, guide, showcase and leaderboard items appear only when their
 * data is present. Most sections share DetailSectionCard for their title and subtitle layout.
 * Links go through the UriHandler that EventDetailScreen reads once and passes down. Joining is
 * gated in the route: without both a user id and a session token it calls onRequireAuth instead of
 * the view model.
 */
package cn.ralririo.app.nativeui.events

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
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
import coil.compose.AsyncImage

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The view model key is built from the event id, the user id (or "guest") and the session token
 * (or "none"), for example "event-detail:42:guest:none" for a signed-out visitor. Signing in or
 * switching events therefore produces a new key and a new instance. The factory only runs when an
 * instance is created, so without these parts of the key an existing instance would keep the
 * credentials it was built with.
 */
@Composable
internal fun EventDetailRoute(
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

    // The branches are tried in order. Loading wins over everything, and a missing event comes
    // next. An error message that arrives while an event is still present is therefore passed into
    // the detail screen rather than shown as the retry view.
    when {
        uiState.isLoading -> {
            RalriRioBrandedLoadingScreen(
                message = "正在加载活动内容",
                modifier = modifier,
                title = "活动详情",
            )
        }

        uiState.event == null -> {
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // After loading, a null event shows the view model's error text if it has one, or
                // a generic "not found" message otherwise.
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
            // The !! relies on the branch above having already caught a null event on the same
            // uiState read.
            EventDetailScreen(
                event = uiState.event!!,
                showcase = uiState.showcase,
                leaderboard = uiState.leaderboard,
                isJoining = uiState.isJoining,
                noticeMessage = uiState.noticeMessage,
                errorMessage = uiState.errorMessage,
                onJoin = {
                    if (currentUserId.isNullOrBlank() || currentSessionToken.isNullOrBlank()) {
                        // A blank id or token counts as signed out, just like null. If no
                        // onRequireAuth callback was supplied, a tap from a signed-out user does
                        // nothing.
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

/**
 * Stateless body of the detail page. It takes already-loaded data and callbacks and does no
 * loading of its own. It lays out one lazy item per section, and the showcase contributes one item
 * per work.
 */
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
    val uriHandler = LocalUriHandler.current
    // The schedule summary and status badge are recomputed on every recomposition of this function
    // and are only consumed by the header.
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

        // A blank badgeId hides the badge card entirely, because EventBadgeSection displays the id
        // itself as the chip label.
        if (event.badgeId.isNotBlank()) {
            item { EventBadgeSection(event) }
        }

        if (event.rules.isNotEmpty()) {
            item { EventRulesSection(event) }
        }

        if (event.prizes.isNotEmpty()) {
            item { EventPrizesSection(event) }
        }

        // The guide appears when there is post-join text or any detail config at all. A config
        // with no modules and a blank guide still yields a card that holds only a title and an
        // optional subtitle.
        if (event.postJoinGuide.isNotBlank() || event.detailConfig != null) {
            item { EventGuideSection(event, uriHandler) }
        }

        // The showcase heading is its own item, and each work is keyed by showcaseId. LazyColumn
        // requires those keys to be unique within the list, so two items sharing an id would fail
        // at layout time.
        if (showcase.isNotEmpty()) {
            item { EventShowcaseSectionHeader() }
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

/**
 * Shared section frame: a full-width surface card with the title, an optional subtitle hidden when
 * blank, and then the caller's content. The content runs in ColumnScope, so each child is spaced
 * 14dp below the heading block.
 */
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

/**
 * Renders one participation module. The title and description are skipped when blank, and the
 * steps are numbered from 1, with a blank step title replaced by a fixed fallback. Each step's
 * chip row follows three cases. A label with a URL gives a clickable chip that passes the URL to
 * onOpenUrl. A label without a URL gives an emphasized chip with no click handler. A missing label
 * leaves the FlowRow empty, even when a URL exists.
 */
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
 * Converts epoch milliseconds to a local date-time in the device's default zone and prints month,
 * day, hour and minute with no year. For example, timestamp 0 on a device set to UTC gives
 * 1970-01-01T00:00, which prints as "01-01 00:00". The same instant therefore reads differently on
 * devices in different zones.
 */
internal fun formatEventTimestamp(timestamp: Long): String {
    return Instant.ofEpochMilli(timestamp)
        .atZone(ZoneId.systemDefault())
        .toLocalDateTime()
        .format(DateTimeFormatter.ofPattern("MM-dd HH:mm"))
}

/**
 * Shows the raw badgeId string as a selected chip. Nothing here looks up a badge name or image.
 */
@Composable
private fun EventBadgeSection(event: CommunityEvent) {
    DetailSectionCard(title = "活动徽章", subtitle = "报名后即可获得") {
        RalriRioMetaChip(label = event.badgeId, selected = true)
    }
}

@Composable
private fun EventRulesSection(event: CommunityEvent) {
    DetailSectionCard(title = "活动规则", subtitle = "") {
        // Rules are listed in their stored order, prefixed 1., 2., 3. and so on from their index.
        // An empty rule string still produces a numbered line.
        event.rules.forEachIndexed { index, rule ->
            Text(
                text = "${index + 1}. $rule",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

@Composable
private fun EventPrizesSection(event: CommunityEvent) {
    DetailSectionCard(title = "奖项设置", subtitle = "") {
        // Each prize becomes one full-width row, with the bold title pinned to the left and the
        // reward, in the primary color, pushed to the right by SpaceBetween.
        event.prizes.forEach { prize ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    text = prize.title,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = prize.reward,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * The post-join guide, then the detail config's participation modules with their step links.
 */
@Composable
private fun EventGuideSection(event: CommunityEvent, uriHandler: UriHandler) {
    val config = event.detailConfig
    DetailSectionCard(
        title = config?.participationTitle.orEmpty().ifBlank { "参与指南" },
        subtitle = config?.participationBody.orEmpty(),
    ) {
        if (event.postJoinGuide.isNotBlank()) {
            Text(
                text = event.postJoinGuide,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Without a config, orEmpty() gives no modules, so only the post-join text is shown. Every
        // step link in every module opens through the platform UriHandler.
        config?.modules.orEmpty().forEach { module ->
            ParticipationModuleCard(module = module, onOpenUrl = uriHandler::openUri)
        }
    }
}

@Composable
private fun EventShowcaseSectionHeader() {
    Text(
        text = "作品展示",
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.titleLarge,
    )
}

/**
 * One showcase work; tapping the card opens its link when it has one.
 */
@Composable
private fun EventShowcaseItemContent(item: EventShowcaseItem, uriHandler: UriHandler) {
    RalriRioSurfaceCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = if (item.linkUrl.isNotBlank()) ({ uriHandler.openUri(item.linkUrl) }) else null,
    ) {
        Column {
            // The cover image is drawn only for a non-blank URL and is cropped to a fixed 180dp
            // height across the full card width.
            if (item.imageUrl.isNotBlank()) {
                AsyncImage(
                    model = item.imageUrl,
                    contentDescription = item.title,
                    modifier = Modifier.fillMaxWidth().height(180.dp),
                    contentScale = ContentScale.Crop,
                )
            }
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = item.title.ifBlank { "未命名作品" },
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                )
                if (item.description.isNotBlank()) {
                    Text(
                        text = item.description,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    EventUserAvatar(name = item.userName, avatarUrl = item.userAvatar)
                    Text(
                        text = item.userName + (item.createdAt?.let { " · ${formatEventTimestamp(it)}" } ?: ""),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

@Composable
private fun EventLeaderboardSection(leaderboard: List<EventLeaderboardEntry>) {
    DetailSectionCard(title = "活动排行榜", subtitle = "按作品得分排名") {
        leaderboard.forEach { entry ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "#${entry.rank}",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                EventUserAvatar(name = entry.userName, avatarUrl = entry.userAvatar)
                Text(
                    text = entry.userName,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    text = "${entry.score} 分",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * The avatar image, or the name's first character on a tinted circle when there is none.
 */
@Composable
private fun EventUserAvatar(name: String, avatarUrl: String) {
    // The same 28dp circular clip applies to both the image and the fallback. An empty name leaves
    // the fallback circle with no text, because take(1) returns an empty string.
    val avatarModifier = Modifier.size(28.dp).clip(CircleShape)
    if (avatarUrl.isNotBlank()) {
        AsyncImage(model = avatarUrl, contentDescription = name, modifier = avatarModifier, contentScale = ContentScale.Crop)
    } else {
        Box(
            modifier = avatarModifier.background(MaterialTheme.colorScheme.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = name.take(1),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
