/*
 * Renders a feed of posts driven by InspirationViewModel. InspirationFeedRoute reads the view
 * model's uiState on each recomposition and builds a lazy list: a header, an optional composer
 * panel, a count-and-category summary, an optional error banner, and then either post cards or an
 * empty-state message. User actions go back as calls on the view model, such as selectCategory,
 * refresh, openComposer, dismissComposer and attachComposerImages, and the view model then
 * publishes a new uiState. The composer opens from the header or from an outside launch signal,
 * and guests are sent to onOpenAuth by both routes.
 */
package cn.ralririo.app.nativeui.feed

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.ralririo.app.data.PostSummary
import cn.ralririo.app.nativeui.components.RalriRioBrandedLoadingScreen
import cn.ralririo.app.nativeui.components.RalriRioMetaChip
import cn.ralririo.app.nativeui.components.RalriRioSurfaceCard
import coil.compose.AsyncImage
import kotlinx.coroutines.launch

/**
 * The view model key joins the user id and session token, using "guest" and "none" when they are
 * missing, so a sign-in, sign-out or new token gets its own InspirationViewModel built by the
 * factory for that account. For example, user "u1" with token "t9" is keyed "inspiration:u1:t9".
 */
@Composable
fun InspirationFeedRoute(
    currentUserId: String? = null,
    currentSessionToken: String? = null,
    accountDisplayName: String? = null,
    accountAvatarUrl: String? = null,
    composerLaunchSignal: Int = 0,
    onOpenPostDetail: (String) -> Unit,
    onOpenAuth: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    viewModel: InspirationViewModel = viewModel(
        key = "inspiration:${currentUserId ?: "guest"}:${currentSessionToken ?: "none"}",
        factory = InspirationViewModel.Factory(
            currentUserId = currentUserId,
            currentSessionToken = currentSessionToken,
            currentUserName = accountDisplayName,
            currentUserAvatar = accountAvatarUrl
        )
    )
) {
    val uiState = viewModel.uiState
    // A user id with a blank session token still counts as a guest, because both values must be
    // non-blank.
    val isGuest = currentUserId.isNullOrBlank() || currentSessionToken.isNullOrBlank()
    // The composer offers every category except "全部", which the empty state treats as no category
    // being selected.
    val composerCategories = uiState.categories.filterNot { it == "全部" }
    // rememberSaveable keeps the search expansion across configuration changes and saved-state
    // restoration.
    var isSearchExpanded by rememberSaveable { mutableStateOf(false) }
    // The last launch signal acted on; saved with the destination so a return to the feed does
    // not reopen the composer.
    var handledComposerSignal by rememberSaveable { mutableStateOf(0) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // GetMultipleContents hands back a list of content URIs, and a cancelled picker gives an empty
    // list, which returns early and leaves any earlier composer error unchanged.
    val imagePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetMultipleContents()
    ) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        scope.launch {
            // For example, if the limit were 9 and 7 images were attached, 2 slots would remain.
            // coerceAtLeast keeps the result at 0 if more than the limit are already attached.
            val remainingSlots = (INSPIRATION_COMPOSER_MAX_IMAGES - uiState.composerImageUrls.size).coerceAtLeast(0)
            // When the composer is full, the whole pick is rejected with only the limit message,
            // and nothing is attached.
            if (remainingSlots == 0) {
                viewModel.setComposerErrorMessage("图片最多 $INSPIRATION_COMPOSER_MAX_IMAGES 张。")
                return@launch
            }
            // URIs that can't be turned into upload files are dropped; each payload takes its name
            // from the picked file.
            val picked = uris.take(remainingSlots)
            // runCatching turns any exception from buildComposerImagePayload into null, so one
            // unreadable URI does not abort the other conversions.
            val files = picked.mapNotNull { uri ->
                runCatching { buildComposerImagePayload(context, uri) }.getOrNull()
            }
            // Picks over the limit and picks that failed conversion are counted apart.
            val skipped = uris.size - picked.size
            // Only the payloads that converted are passed on, so this list can be empty when every
            // picked URI failed.
            viewModel.attachComposerImages(files)
            // Both sentences can appear together, and when neither applies, ifEmpty yields null,
            // which clears an earlier composer error. For example, with 12 picks, 2 free slots and
            // 1 failed conversion, skipped is 10 and files.size 1 is less than 2, so both messages
            // are shown.
            viewModel.setComposerErrorMessage(
                buildString {
                    if (skipped > 0) append("图片最多 $INSPIRATION_COMPOSER_MAX_IMAGES 张，已跳过 $skipped 张。")
                    if (files.size < picked.size) append("部分图片因格式不支持而跳过。")
                }.ifEmpty { null }
            )
        }
    }

    // Guests are sent to sign in; signed-in users toggle the composer.
    fun toggleComposer() {
        if (isGuest) {
            // onOpenAuth is optional, so when it is null a guest's tap does nothing.
            onOpenAuth?.invoke()
        } else if (uiState.isComposerOpen) {
            viewModel.dismissComposer()
        } else {
            viewModel.openComposer()
        }
    }

    // Keyed on the signal, so each new value reopens the composer once. The default of 0 never does.
    LaunchedEffect(composerLaunchSignal) {
        if (composerLaunchSignal > 0 && composerLaunchSignal != handledComposerSignal) {
            // The signal is recorded before acting, so a guest's signal is used up too, and the
            // same value will not open the composer after the guest signs in.
            handledComposerSignal = composerLaunchSignal
            if (isGuest) {
                onOpenAuth?.invoke()
            } else {
                viewModel.openComposer()
            }
        }
    }

    // The branded loader replaces the list only while the first load has no posts, so a refresh
    // with posts already shown keeps the list. The picker launcher and the signal effect above are
    // still registered before this return.
    if (uiState.isLoading && uiState.posts.isEmpty()) {
        RalriRioBrandedLoadingScreen(
            message = "正在同步最新内容",
            modifier = modifier,
            title = "灵感中心"
        )
        return
    }

    // The list order is header, then the composer, summary, error banner and finally the posts or
    // the empty state, with the optional items inserted only when their condition holds.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            InspirationHeader(
                uiState = uiState,
                isSearchExpanded = isSearchExpanded,
                isGuest = isGuest,
                onSetSearchExpanded = { isSearchExpanded = it },
                onOpenComposer = { toggleComposer() },
                viewModel = viewModel
            )
        }
        if (uiState.isComposerOpen) {
            item {
                InspirationComposerPanel(
                    state = uiState,
                    model = viewModel,
                    composerCategories = composerCategories,
                    imagePickerLauncher = imagePickerLauncher
                )
            }
        }
        item { InspirationSummary(uiState = uiState, viewModel = viewModel) }
        // The banner is composed only while an error message is set, and it sits between the
        // summary and the posts.
        if (uiState.errorMessage != null) {
            item { InspirationErrorBanner(uiState = uiState, viewModel = viewModel) }
        }
        if (uiState.visiblePosts.isEmpty()) {
            item { InspirationEmptyState(uiState = uiState) }
        } else {
            // Keying by post id keeps scroll position and item state tied to each post when the
            // list is filtered or reordered. LazyColumn requires these ids to be unique within
            // visiblePosts.
            items(
                items = uiState.visiblePosts,
                key = { it.id }
            ) { post ->
                PostCard(
                    post = post,
                    onOpenPost = onOpenPostDetail
                )
            }
        }
    }
}

/**
 * The main-category filter chips over uiState.categories, under a line with the post counts.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun InspirationSummary(uiState: InspirationUiState, viewModel: InspirationViewModel) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // posts.size counts everything loaded, while visiblePosts.size counts what remains after
        // the category and search filters.
        Text(
            text = "共 ${uiState.posts.size} 条灵感 · 当前显示 ${uiState.visiblePosts.size} 条",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The chip whose label equals selectedCategory is shown as selected, and tapping any
            // chip passes its label to selectCategory.
            uiState.categories.forEach { category ->
                RalriRioMetaChip(
                    label = category,
                    selected = uiState.selectedCategory == category,
                    onClick = { viewModel.selectCategory(category) },
                    compact = true,
                )
            }
        }
    }
}

/**
 * Shows the error text in the theme's error color, with a chip that calls refresh. The caller
 * composes it only when errorMessage is non-null, and orEmpty still guards against null.
 */
@Composable
private fun InspirationErrorBanner(uiState: InspirationUiState, viewModel: InspirationViewModel) {
    RalriRioSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = uiState.errorMessage.orEmpty(),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
            RalriRioMetaChip(label = "重试", onClick = viewModel::refresh, compact = true)
        }
    }
}

/**
 * An active non-blank search takes precedence over a category, so a search inside a category
 * reports the search text. The first-post prompt appears only when there is neither a search nor a
 * category other than "全部".
 */
@Composable
private fun InspirationEmptyState(uiState: InspirationUiState) {
    Text(
        text = when {
            uiState.activeSearchQuery.isNotBlank() -> "没有找到与「${uiState.activeSearchQuery}」相关的灵感"
            uiState.selectedCategory != "全部" -> "「${uiState.selectedCategory}」下还没有灵感"
            else -> "还没有灵感，来发布第一条吧"
        },
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * One post of the feed; a tap opens its detail page.
 */
@Composable
private fun PostCard(post: PostSummary, onOpenPost: (String) -> Unit) {
    RalriRioSurfaceCard(modifier = Modifier.fillMaxWidth(), onClick = { onOpenPost(post.id) }) {
        Column {
            // A cover is drawn only for a non-blank URL, cropped to fill the full width at a fixed
            // 160dp height.
            if (!post.coverUrl.isNullOrBlank()) {
                AsyncImage(
                    model = post.coverUrl,
                    contentDescription = post.title,
                    modifier = Modifier.fillMaxWidth().height(160.dp),
                    contentScale = ContentScale.Crop,
                )
            }
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // A blank title falls back to a placeholder so the card is never headless, and
                // long titles are cut to two lines with an ellipsis.
                Text(
                    text = post.title.ifBlank { "未命名帖子" },
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                if (post.summary.isNotBlank()) {
                    Text(
                        text = post.summary,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Blank fields are dropped before joining, so no stray separators appear. For
                // example, a blank category gives "author · time".
                Text(
                    text = listOf(post.authorName, post.category, post.timeLabel)
                        .filter(String::isNotBlank)
                        .joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The premium marker is added as a third segment only for premium posts.
                Text(
                    text = "点赞 ${post.likeCount} · 评论 ${post.commentCount}" + if (post.isPremium) " · 付费" else "",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}
