package cn.ralririo.app.nativeui.feedback

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.ralririo.app.data.FeedbackStatusFilter
import cn.ralririo.app.data.PublicFeedbackItem
import cn.ralririo.app.nativeui.components.RalriRioInputField
import cn.ralririo.app.nativeui.components.RalriRioMetaChip
import cn.ralririo.app.nativeui.components.RalriRioSearchField
import cn.ralririo.app.nativeui.components.RalriRioSurfaceCard

/**
 * The credentials are part of the key, so a login, logout or new token builds a new ViewModel.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FeedbackRoute(
    currentUserId: String? = null,
    sessionToken: String? = null,
    onNavigateToAuth: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: FeedbackViewModel = viewModel(
        key = "feedback:${currentUserId ?: "guest"}:${sessionToken ?: "none"}",
        factory = FeedbackViewModel.Factory(
            currentUserId = currentUserId,
            currentSessionToken = sessionToken,
        ),
    ),
) {
    val uiState = viewModel.uiState
    // The category filter is local: it regroups the loaded items and the update timeline.
    var categoryKey by rememberSaveable { mutableStateOf("all") }
    val visibleItems = filterFeedbackSubmissions(uiState.items, categoryKey)

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            val callToAction = buildFeedbackCallToAction(isLoggedIn = !uiState.isGuest)
            FeedbackCard(title = callToAction.title, body = callToAction.body, emphasized = true) {
                RalriRioMetaChip(
                    label = callToAction.buttonLabel,
                    emphasized = true,
                    onClick = if (uiState.isGuest) onNavigateToAuth else {
                        { viewModel.showNotice("先选问题所在的页面，再写清复现步骤和期望结果。") }
                    },
                )
            }
        }
        item {
            FeedbackComposerCard(uiState = uiState, viewModel = viewModel)
        }
        uiState.noticeMessage?.let { notice ->
            item {
                FeedbackCard(title = notice) {
                    RalriRioMetaChip(label = "知道了", onClick = viewModel::dismissNotice)
                }
            }
        }
        uiState.errorMessage?.let { message ->
            item {
                FeedbackCard(title = message, isError = true) {
                    RalriRioMetaChip(label = "重新加载", onClick = viewModel::refresh)
                }
            }
        }
        item {
            FeedbackFilterCard(
                uiState = uiState,
                categoryKey = categoryKey,
                onSelectCategory = { categoryKey = it },
                viewModel = viewModel,
            )
        }
        when {
            uiState.isLoading -> item { FeedbackCard(title = "正在加载反馈广场") }
            visibleItems.isEmpty() -> item { FeedbackCard(title = "暂无公开反馈", body = "换个状态、分类或关键词再看看。") }
            else -> items(items = visibleItems, key = { it.id }) { item ->
                FeedbackItemCard(
                    item = item,
                    isToggling = uiState.togglingItemId == item.id,
                    onToggleSupport = { viewModel.toggleSupport(item.id) },
                )
            }
        }
        item {
            Text(
                text = "更新动态",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
        items(items = filterFeedbackUpdates(categoryKey), key = { it.title }) { update ->
            FeedbackCard(title = update.title, body = update.summary) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    RalriRioMetaChip(label = update.pageSection)
                    RalriRioMetaChip(label = update.status.label, emphasized = update.status == FeedbackTimelineStatus.Approved)
                }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FeedbackComposerCard(
    uiState: FeedbackUiState,
    viewModel: FeedbackViewModel,
) {
    FeedbackCard(title = "我要反馈", body = "问题出现在哪里？") {
        RalriRioInputField(
            value = uiState.draftPageSection,
            onValueChange = viewModel::updateDraftPageSection,
            placeholder = "页面位置，例如：活动广场",
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            buildFeedbackUpdates().map { it.pageSection }.distinct().forEach { section ->
                RalriRioMetaChip(
                    label = section,
                    selected = uiState.draftPageSection == section,
                    onClick = { viewModel.applyQuickSection(section) },
                )
            }
        }
        RalriRioInputField(
            value = uiState.draftContent,
            onValueChange = viewModel::updateDraftContent,
            placeholder = "描述问题或改进建议",
            modifier = Modifier.heightIn(min = 120.dp),
            singleLine = false,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Default),
        )
        Text(
            text = "${uiState.draftContent.length}/1000",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        uiState.composerErrorMessage?.let { error ->
            Text(text = error, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            RalriRioMetaChip(
                label = if (uiState.isSubmitting) "提交中" else "提交反馈",
                emphasized = true,
                onClick = viewModel::submitFeedback.takeUnless { uiState.isSubmitting },
            )
            RalriRioMetaChip(label = "清空", onClick = viewModel::clearDraft)
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FeedbackFilterCard(
    uiState: FeedbackUiState,
    categoryKey: String,
    onSelectCategory: (String) -> Unit,
    viewModel: FeedbackViewModel,
) {
    val categories = buildFeedbackCategories()
    FeedbackCard(
        title = "反馈广场",
        body = categories.firstOrNull { it.key == categoryKey }?.description ?: "查看大家提交的问题与建议，支持相同的问题。",
    ) {
        RalriRioSearchField(
            value = uiState.searchInput,
            onValueChange = viewModel::updateSearchInput,
            placeholder = "搜索反馈内容",
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { viewModel.applySearch() }),
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            RalriRioMetaChip(label = "搜索", emphasized = true, onClick = viewModel::applySearch)
            if (uiState.isRefreshing) {
                RalriRioMetaChip(label = "同步中")
            }
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            RalriRioMetaChip(label = "全部分类", selected = categoryKey == "all", onClick = { onSelectCategory("all") })
            categories.forEach { category ->
                RalriRioMetaChip(
                    label = category.label,
                    selected = categoryKey == category.key,
                    onClick = { onSelectCategory(category.key) },
                )
            }
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            FeedbackStatusFilter.entries.forEach { status ->
                RalriRioMetaChip(
                    label = formatFeedbackStatus(status),
                    selected = uiState.statusFilter == status,
                    onClick = { viewModel.selectStatusFilter(status) },
                )
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FeedbackItemCard(
    item: PublicFeedbackItem,
    isToggling: Boolean,
    onToggleSupport: () -> Unit,
) {
    val uriHandler = LocalUriHandler.current
    FeedbackCard(title = item.content, body = "${item.userName} · ${item.timeLabel}") {
        if (item.reviewNote.isNotBlank()) {
            Text(
                text = "处理说明：${item.reviewNote}",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            RalriRioMetaChip(label = item.pageSection)
            RalriRioMetaChip(label = formatFeedbackStatus(item.status), emphasized = isPositiveFeedbackStatus(item.status))
            if (item.githubIssueUrl.isNotBlank()) {
                RalriRioMetaChip(
                    label = item.githubIssueNumber?.let { "Issue #$it" } ?: "查看 Issue",
                    onClick = { uriHandler.openUri(item.githubIssueUrl) },
                )
            }
            RalriRioMetaChip(
                label = if (item.viewerSupported) "已支持 ${item.supportCount}" else "支持 ${item.supportCount}",
                selected = item.viewerSupported,
                onClick = onToggleSupport.takeUnless { isToggling },
            )
        }
    }
}

@Composable
private fun FeedbackCard(
    title: String,
    body: String? = null,
    emphasized: Boolean = false,
    isError: Boolean = false,
    content: @Composable () -> Unit = {},
) {
    RalriRioSurfaceCard(modifier = Modifier.fillMaxWidth(), emphasized = emphasized) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            )
            body?.let {
                Text(text = it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            content()
        }
    }
}
