/*
 * Builds the notification center screen with Jetpack Compose. NotificationCenterRoute gets a view
 * model tied to the current user and session, reads its uiState, and fills one LazyColumn in a
 * fixed order: a header card, then either a sign-in prompt for guests, or the filter chips, an
 * optional error card, and either an empty-state card or one card per visible notification. User
 * actions go back only through the view model's refresh, selectFilter and clearError methods and
 * the onOpenAuth callback. The private composables below keep no state of their own. The helpers
 * at the end map each NotificationType to its colors, icon and label.
 */
package cn.ralririo.app.nativeui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Celebration
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Security
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.ralririo.app.data.NotificationType
import cn.ralririo.app.data.UserNotification
import cn.ralririo.app.nativeui.components.RalriRioBrandedLoadingScreen
import cn.ralririo.app.nativeui.components.RalriRioMetaChip
import cn.ralririo.app.nativeui.components.RalriRioSurfaceCard

/**
 * The view model key contains both the user id and the session token, so signing in, signing out
 * or getting a new token creates a new view model instead of reusing the old one. For example, a
 * guest with no token gets "notifications:guest:none". The factory receives the same two values,
 * and viewModel only uses it when no instance exists yet for that key.
 */
@Composable
fun NotificationCenterRoute(
    currentUserId: String? = null,
    currentSessionToken: String? = null,
    onOpenAuth: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    viewModel: NotificationCenterViewModel = viewModel(
        key = "notifications:${currentUserId ?: "guest"}:${currentSessionToken ?: "none"}",
        factory = NotificationCenterViewModel.Factory(
            currentUserId = currentUserId,
            currentSessionToken = currentSessionToken
        )
    )
) {
    val uiState = viewModel.uiState
    // The visible list drives both the header count and the rendered items. The full notifications
    // list is only consulted for the loading check below.
    val filteredNotifications = uiState.visibleNotifications

    // The full-screen loader appears only on a signed-in user's first load, while nothing is
    // cached yet. A reload that happens while notifications already exist keeps the list on screen
    // instead of replacing it.
    if (uiState.isLoading && uiState.notifications.isEmpty() && !uiState.isGuest) {
        RalriRioBrandedLoadingScreen(
            message = "正在同步系统通知与互动提醒",
            modifier = modifier,
            title = "消息中心"
        )
        // Returning here skips the LazyColumn entirely, so the loader and the list are never
        // composed together.
        return
    }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The header is always the first item, for guests too, so its counts and refresh button
        // stay reachable in every state.
        item {
            NotificationHeaderCard(
                unreadCount = uiState.unreadCount,
                totalCount = filteredNotifications.size,
                isRefreshing = uiState.isRefreshing,
                selectedFilter = uiState.selectedFilter,
                onRefresh = viewModel::refresh
            )
        }
        // Guests get only the header and the sign-in card. The filters, the warning and the
        // notification list are never built for them.
        if (uiState.isGuest) {
            item {
                GuestNotificationCard(
                    onOpenAuth = onOpenAuth
                )
            }
        } else {
            item {
                FilterGrid(
                    selected = uiState.selectedFilter,
                    onSelect = viewModel::selectFilter
                )
            }
            if (uiState.errorMessage != null) {
                item {
                    WarningCard(
                        message = uiState.errorMessage,
                        primaryLabel = "刷新数据",
                        onPrimaryClick = viewModel::refresh,
                        secondaryLabel = "清除提示",
                        onSecondaryClick = viewModel::clearError
                    )
                }
            }
            // The empty-state card is suppressed while an error is showing. With an error and an
            // empty list, only the warning card appears, because items over an empty list adds
            // nothing. With an error and a non-empty list, both the warning and the list appear.
            if (filteredNotifications.isEmpty() && uiState.errorMessage == null) {
                item {
                    EmptyNotificationCard(
                        filter = uiState.selectedFilter
                    )
                }
            } else {
                // Keying by notification.id lets each row keep its state when the list is
                // reordered or filtered. LazyColumn rejects duplicate keys, so ids must be unique
                // within the visible list.
                items(
                    items = filteredNotifications,
                    key = { notification -> notification.id }
                ) { notification ->
                    NotificationCard(
                        notification = notification
                    )
                }
            }
        }
    }
}

@Composable
private fun NotificationHeaderCard(
    unreadCount: Int,
    totalCount: Int,
    isRefreshing: Boolean,
    selectedFilter: NotificationFilter,
    onRefresh: () -> Unit
) {
    RalriRioSurfaceCard(
        Modifier.fillMaxWidth(),
        true
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(
                        text = "消息中心",
                        style = MaterialTheme.typography.headlineSmall,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                    Text(
                        text = "集中查看互动、活动和系统通知。",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Clipping comes before clickable so the press ripple follows the rounded shape.
                // The padding comes after clickable, so the 12dp around the icon counts as part of
                // the touch area.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(18.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                        .clickable(onClick = onRefresh)
                        .padding(12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Refresh,
                        contentDescription = "刷新消息",
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The total counts the filtered list, while unreadCount is a separate uiState
                // value, so the two chips can describe different sets. For example, a filter
                // showing 3 items alongside an unreadCount of 5 reads "3 条消息" and "5 条未读".
                RalriRioMetaChip(label = "$totalCount 条消息")
                if (unreadCount > 0) {
                    RalriRioMetaChip(label = "$unreadCount 条未读", emphasized = true)
                }
                // No filter chip is shown for All, because the chip only marks a narrowed view.
                if (selectedFilter != NotificationFilter.All) {
                    RalriRioMetaChip(label = selectedFilter.label, selected = true)
                }
                if (isRefreshing) {
                    RalriRioMetaChip(label = "同步中")
                }
            }
        }
    }
}

@Composable
private fun GuestNotificationCard(
    onOpenAuth: (() -> Unit)?
) {
    RalriRioSurfaceCard(
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = "登录后查看站内消息",
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface
            )
            Text(
                text = "活动提醒、奖励到账、评论回复和系统通知都会集中显示在这里。",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The sign-in chip is shown only when the caller supplies a callback. Without one, the
            // card is informational text only.
            if (onOpenAuth != null) {
                RalriRioMetaChip(
                    label = "去登录",
                    emphasized = true,
                    onClick = onOpenAuth
                )
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FilterGrid(
    selected: NotificationFilter,
    onSelect: (NotificationFilter) -> Unit
) {
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // One chip is added per NotificationFilter entry, in declaration order, so a new enum
        // entry shows up here without further changes. A chip counts as selected by equality with
        // the current filter.
        NotificationFilter.entries.forEach { filter ->
            RalriRioMetaChip(
                label = filter.label,
                selected = filter == selected,
                onClick = { onSelect(filter) }
            )
        }
    }
}

/**
 * Both actions are passed in, which keeps the card free of view-model knowledge. Here they are
 * wired to refresh and clearError.
 */
@Composable
private fun WarningCard(
    message: String,
    primaryLabel: String,
    onPrimaryClick: () -> Unit,
    secondaryLabel: String,
    onSecondaryClick: () -> Unit
) {
    RalriRioSurfaceCard(
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = message,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.error
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                RalriRioMetaChip(label = primaryLabel, emphasized = true, onClick = onPrimaryClick)
                RalriRioMetaChip(label = secondaryLabel, onClick = onSecondaryClick)
            }
        }
    }
}

@Composable
private fun EmptyNotificationCard(
    filter: NotificationFilter
) {
    RalriRioSurfaceCard(
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The title and body are chosen per filter by notificationEmptyTitle and
            // notificationEmptyBody, so each filter can explain its own empty result.
            Text(
                text = notificationEmptyTitle(filter),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface
            )
            Text(
                text = notificationEmptyBody(filter),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

@Composable
private fun NotificationCard(
    notification: UserNotification
) {
    RalriRioSurfaceCard(
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier.padding(18.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The badge background and the icon tint both come from the type, so the pale
            // background and the full-strength tint always match.
            Box(
                modifier = Modifier
                    .background(
                        color = notificationIconBackground(notification.type),
                        shape = RoundedCornerShape(18.dp)
                    )
                    .padding(14.dp),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = notificationIcon(notification.type),
                    contentDescription = notificationTypeLabel(notification.type),
                    tint = notificationIconTint(notification.type)
                )
            }
            // A weight of 1f gives this column whatever width the icon badge leaves over. Long
            // titles and content then wrap inside the card instead of pushing past its edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RalriRioMetaChip(label = notificationTypeLabel(notification.type))
                        // The unread dot is an empty Box, so its size comes entirely from the
                        // padding: 4dp on each side makes an 8dp circle.
                        if (!notification.read) {
                            Box(
                                modifier = Modifier
                                    .background(
                                        color = MaterialTheme.colorScheme.primary,
                                        shape = CircleShape
                                    )
                                    .padding(4.dp)
                            )
                        }
                    }
                    Text(
                        text = notification.timeLabel,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                Text(
                    text = notification.title,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface
                )
                // Blank content is skipped rather than rendered, so no empty text block adds
                // spacing under the title.
                if (notification.content.isNotBlank()) {
                    Text(
                        text = notification.content,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // The action label is shown as a selected chip only when it is non-null. No click
                // handler is passed here.
                notification.actionLabel?.let { actionLabel ->
                    RalriRioMetaChip(
                        label = actionLabel,
                        selected = true
                    )
                }
            }
        }
    }
}

/**
 * Each of these when expressions has no else branch, so adding a NotificationType stops
 * compilation until every mapping below handles it.
 */
@Composable
private fun notificationIconBackground(type: NotificationType): Color =
    when (type) {
        // Reward, event and security use a translucent wash of the same color that
        // notificationIconTint uses at full strength. System uses opaque surfaceVariant instead.
        NotificationType.REWARD -> MaterialTheme.colorScheme.primary.copy(alpha = 0.14f)
        NotificationType.EVENT -> MaterialTheme.colorScheme.tertiary.copy(alpha = 0.18f)
        NotificationType.SECURITY -> MaterialTheme.colorScheme.error.copy(alpha = 0.12f)
        NotificationType.SYSTEM -> MaterialTheme.colorScheme.surfaceVariant
    }

@Composable
private fun notificationIconTint(type: NotificationType): Color =
    when (type) {
        NotificationType.REWARD -> MaterialTheme.colorScheme.primary
        NotificationType.EVENT -> MaterialTheme.colorScheme.tertiary
        NotificationType.SECURITY -> MaterialTheme.colorScheme.error
        NotificationType.SYSTEM -> MaterialTheme.colorScheme.onSurfaceVariant
    }

@Composable
private fun notificationIcon(type: NotificationType): ImageVector =
    when (type) {
        NotificationType.REWARD -> Icons.Rounded.AutoAwesome
        NotificationType.EVENT -> Icons.Rounded.Celebration
        NotificationType.SECURITY -> Icons.Rounded.Security
        NotificationType.SYSTEM -> Icons.Rounded.Info
    }

private fun notificationTypeLabel(type: NotificationType): String =
    when (type) {
        NotificationType.REWARD -> "奖励"
        NotificationType.EVENT -> "活动"
        NotificationType.SECURITY -> "安全"
        NotificationType.SYSTEM -> "系统"
    }
