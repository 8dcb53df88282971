/*
 * Renders a post's detail page in Compose from the state held by a PostDetailViewModel. The route
 * picks one of three views: a branded loading screen, a centered message with a reload button, or
 * the full detail list. The list is one LazyColumn holding a header, gallery images, a comment
 * composer, optional notice and error cards, and then the comments. Taps go back up as callbacks
 * bound to the view model's retry, likePost, updateCommentInput, submitComment and dismissNotice.
 * buildPostDetailMedia splits the post's images into a hero URL for the header and the remaining
 * gallery URLs.
 */
package cn.ralririo.app.nativeui.detail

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.ralririo.app.data.PostComment
import cn.ralririo.app.data.PostDetail
import cn.ralririo.app.nativeui.components.RalriRioBrandedLoadingScreen
import cn.ralririo.app.nativeui.components.RalriRioInputField
import cn.ralririo.app.nativeui.components.RalriRioMetaChip
import cn.ralririo.app.nativeui.components.RalriRioSurfaceCard
import coil.compose.AsyncImage

/**
 * Entry point that chooses a view from the current state. The view model key joins the post id,
 * the user id (or "guest") and the session token (or "none"). Logging in, logging out or opening
 * another post therefore gets a separate view model instance instead of reusing state built for a
 * different viewer.
 */
@Composable
internal fun PostDetailRoute(
    postId: String,
    currentUserId: String? = null,
    currentSessionToken: String? = null,
    onOpenAuth: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    viewModel: PostDetailViewModel = viewModel(
        key = "post-detail:$postId:${currentUserId ?: "guest"}:${currentSessionToken ?: "none"}",
        factory = PostDetailViewModel.provideFactory(
            postId = postId,
            currentUserId = currentUserId,
            currentSessionToken = currentSessionToken,
        ),
    ),
) {
    val uiState = viewModel.uiState
    when {
        // The full-screen loader shows only before any post has arrived; a reload while a post is
        // already shown keeps the content on screen.
        uiState.isLoading && uiState.post == null -> {
            RalriRioBrandedLoadingScreen(
                message = "正在加载正文与评论互动",
                modifier = modifier,
                title = "内容详情",
            )
        }

        // Reached when loading has stopped with no post. The view model's error message is shown
        // if there is one, otherwise a generic not-found text.
        uiState.post == null -> {
            Column(
                modifier = modifier.fillMaxSize().padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = uiState.errorMessage ?: "帖子不存在",
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Button(onClick = { viewModel.retry() }, modifier = Modifier.padding(top = 16.dp)) {
                    Text("重新加载")
                }
            }
        }

        else -> {
            // Reached only with a non-null post, which is the precondition PostDetailScreen
            // checks.
            PostDetailScreen(
                uiState = uiState,
                onRefresh = viewModel::retry,
                onLikePost = {
                    viewModel.likePost()
                    if (uiState.isGuest) {
                        // A null onOpenAuth means a guest's like does nothing more than the view
                        // model call.
                        onOpenAuth?.invoke()
                    }
                },
                onCommentInputChange = viewModel::updateCommentInput,
                onSubmitComment = viewModel::submitComment,
                onDismissNotice = viewModel::dismissNotice,
                onOpenAuth = onOpenAuth,
                modifier = modifier,
            )
        }
    }
}

@Composable
private fun PostDetailScreen(
    uiState: PostDetailUiState,
    onRefresh: () -> Unit,
    onLikePost: () -> Unit,
    onCommentInputChange: (String) -> Unit,
    onSubmitComment: () -> Unit,
    onDismissNotice: () -> Unit,
    onOpenAuth: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Throws IllegalStateException if called with no post; the route never does, because its
    // earlier branches handle a null post.
    val post = checkNotNull(uiState.post)
    // Derived again on each composition from the post, so it always matches the current post.
    val media = buildPostDetailMedia(post)

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            PostDetailHeader(
                post = post,
                media = media,
                uiState = uiState,
                onLikePost = onLikePost,
                onOpenAuth = onOpenAuth,
                onRefresh = onRefresh,
                onDismissNotice = onDismissNotice,
            )
        }

        if (media.galleryImageUrls.isNotEmpty()) {
            // Keyed by URL. The distinct step in buildPostDetailMedia keeps the keys unique, which
            // LazyColumn needs because it throws on duplicate keys.
            items(
                items = media.galleryImageUrls,
                key = { imageUrl -> imageUrl },
            ) { imageUrl ->
                GalleryImageItem(
                    imageUrl = imageUrl,
                    post = post,
                )
            }
        }

        item {
            CommentComposerCard(
                uiState = uiState,
                onOpenAuth = onOpenAuth,
                onCommentInputChange = onCommentInputChange,
                onSubmitComment = onSubmitComment,
            )
        }

        // The notice and error items exist only while their messages are non-null. This error card
        // covers failures that happen after a post has loaded.
        uiState.noticeMessage?.let { notice ->
            item {
                NoticeCard(
                    message = notice,
                    onDismiss = onDismissNotice,
                )
            }
        }

        uiState.errorMessage?.let { message ->
            item {
                InlineErrorCard(
                    message = message,
                    onRetry = onRefresh,
                )
            }
        }

        item {
            Text(
                text = "评论区",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }

        // An empty comment list gets one placeholder card so the section never appears blank.
        if (post.comments.isEmpty()) {
            item {
                EmptyCommentsCard(isGuest = uiState.isGuest)
            }
        } else {
            // Keyed by comment id, so ids must be unique within post.comments for the same
            // LazyColumn reason.
            items(
                items = post.comments,
                key = { comment -> comment.id },
            ) { comment ->
                CommentItem(comment)
            }
        }
    }
}

/**
 * Guests see only a login chip in place of the editor. Signed-in users get the text field, a
 * length counter, any comment error and the action chips.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CommentComposerCard(
    uiState: PostDetailUiState,
    onOpenAuth: (() -> Unit)?,
    onCommentInputChange: (String) -> Unit,
    onSubmitComment: () -> Unit,
) {
    RalriRioSurfaceCard(
        modifier = Modifier.fillMaxWidth(),
        emphasized = true,
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = "参与讨论",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Text(
                text = if (uiState.isGuest) "登录后可以直接点赞和发表评论。" else "直接在这里发表评论，发送后会立刻出现在评论区。",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            if (uiState.isGuest) {
                RalriRioMetaChip(
                    label = "登录后评论",
                    enabled = true,
                    onClick = onOpenAuth,
                )
            } else {
                RalriRioInputField(
                    value = uiState.commentInput,
                    onValueChange = onCommentInputChange,
                    placeholder = "写下你的补充、经验或提问",
                    modifier = Modifier.heightIn(min = 120.dp),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Default),
                    singleLine = false,
                )
                // The counter only shows length against POST_COMMENT_LIMIT. Edits go straight to
                // onCommentInputChange, and nothing here cuts the text.
                Text(
                    text = "${uiState.commentInput.length}/$POST_COMMENT_LIMIT",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                uiState.commentErrorMessage?.let { error ->
                    Text(
                        text = error,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    maxItemsInEachRow = Int.MAX_VALUE,
                ) {
                    // Whitespace-only input counts as blank, so the clear chip stays hidden for
                    // it.
                    if (uiState.commentInput.isNotBlank()) {
                        RalriRioMetaChip(
                            label = "清空",
                            selected = true,
                            onClick = if (uiState.isSubmittingComment) {
                                null
                            } else {
                                // Remembering on the callback keeps the same lambda instance
                                // across recompositions until onCommentInputChange itself changes.
                                remember(onCommentInputChange) {
                                    { onCommentInputChange("") }
                                }
                            },
                        )
                    }
                    // While submitting, takeUnless yields null and enabled is false, so a second
                    // tap cannot start a duplicate submit until the flag clears.
                    RalriRioMetaChip(
                        label = if (uiState.isSubmittingComment) "发送中" else "发表评论",
                        selected = uiState.isSubmittingComment,
                        enabled = !uiState.isSubmittingComment,
                        onClick = onSubmitComment.takeUnless { uiState.isSubmittingComment },
                    )
                }
            }
        }
    }
}

/**
 * Shows a transient message; its chip calls onDismiss, which the route binds to dismissNotice.
 */
@Composable
private fun NoticeCard(
    message: String,
    onDismiss: () -> Unit,
) {
    RalriRioSurfaceCard(
        modifier = Modifier.fillMaxWidth(),
        emphasized = true,
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = message,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            RalriRioMetaChip(
                label = "知道了",
                enabled = true,
                onClick = onDismiss,
            )
        }
    }
}

/**
 * Its chip is bound to onRefresh, which is the view model's retry.
 */
@Composable
private fun InlineErrorCard(
    message: String,
    onRetry: () -> Unit,
) {
    RalriRioSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = message,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.error,
            )
            RalriRioMetaChip(
                label = "重新同步",
                enabled = true,
                onClick = onRetry,
            )
        }
    }
}

/**
 * The wording changes only with guest status.
 */
@Composable
private fun EmptyCommentsCard(
    isGuest: Boolean,
) {
    RalriRioSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = "还没有评论",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Text(
                text = if (isGuest) "登录后可以成为第一个参与讨论的人。" else "这篇帖子还没有讨论，直接留下你的观察或问题。",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
internal fun DetailChip(label: String) {
    // A 999.dp radius is larger than half of any chip height, so the corners merge into a pill
    // shape.
    Surface(
        shape = RoundedCornerShape(999.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * The hero is the cover, else the first image; the gallery holds the other images once each.
 */
internal data class PostDetailMedia(
    val heroImageUrl: String?,
    val galleryImageUrls: List<String>,
)

/**
 * Example: imageUrls [" a ", "b", "a", ""] with no cover becomes ["a", "b", "a"] after trim and
 * filter, then ["a", "b"] after distinct. The hero is "a" and the gallery is ["b"]. With coverUrl
 * "c", the hero is "c" and the gallery stays ["a", "b"], since removing an absent value changes
 * nothing.
 */
internal fun buildPostDetailMedia(post: PostDetail): PostDetailMedia {
    val images = post.imageUrls.map(String::trim).filter(String::isNotBlank).distinct()
    /**
     * A blank cover is ignored, so the first image is used instead.
     */
    val hero = post.coverUrl?.takeIf(String::isNotBlank) ?: images.firstOrNull()
    /**
     * List minus removes only the first match, and distinct guarantees there is at most one. When
     * there is no hero, orEmpty removes "", which the blank filter has already dropped.
     */
    return PostDetailMedia(heroImageUrl = hero, galleryImageUrls = images - hero.orEmpty())
}

/**
 * The height is clamped between the spec's min and max. Every gallery image uses the post title as
 * its content description.
 */
@Composable
private fun GalleryImageItem(imageUrl: String, post: PostDetail) {
    AsyncImage(
        model = imageUrl,
        contentDescription = post.title,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(
                min = RalriRioPostDetailMediaSpec.galleryMinHeight,
                max = RalriRioPostDetailMediaSpec.galleryMaxHeight,
            ),
        contentScale = RalriRioPostDetailMediaSpec.galleryContentScale,
    )
}

@Composable
private fun CommentItem(comment: PostComment) {
    RalriRioSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // When timeLabel is blank, only the author is shown, so no stray separator appears.
            Text(
                text = if (comment.timeLabel.isBlank()) comment.authorName else "${comment.authorName} · ${comment.timeLabel}",
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = comment.content,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}
