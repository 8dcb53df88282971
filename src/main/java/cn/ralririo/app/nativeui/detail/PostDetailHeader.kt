/*
 * Lays out the top of a post's detail view in one column with 16dp gaps: the category chips, the
 * title, the author and time line, the summary, the action chips, the hero image, the tool and tag
 * chips, and then the body text. Content comes from PostDetail, only the hero image URL comes from
 * PostDetailMedia, and PostDetailUiState supplies the in-flight like, guest and notice flags.
 * Nothing is held here: every tap goes to a caller callback. When the user is a guest and
 * onOpenAuth is null, the login chip has no click handler.
 */
package cn.ralririo.app.nativeui.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cn.ralririo.app.data.PostDetail
import cn.ralririo.app.nativeui.components.RalriRioMetaChip

import coil.compose.AsyncImage

/**
 * FlowRow needs the experimental layout opt-in.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun PostDetailHeader(
    post: PostDetail,
    media: PostDetailMedia,
    uiState: PostDetailUiState,
    onLikePost: () -> Unit,
    onOpenAuth: (() -> Unit)?,
    onRefresh: () -> Unit,
    onDismissNotice: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(22.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            DetailChip(post.category)
            // The category chip is always shown; the other two are conditional.
            if (post.subCategory.isNotBlank()) {
                DetailChip(post.subCategory)
            }
            if (post.isPremium) {
                DetailChip("付费")
            }
        }

        // A blank or whitespace-only title is replaced by a fixed placeholder title.
        Text(
            text = post.title.ifBlank { "未命名帖子" },
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium,
        )

        Text(
            text = buildString {
                append(post.authorName)
                // The separator is added only when a time label exists, giving just the author
                // name otherwise.
                if (post.timeLabel.isNotBlank()) {
                    append(" · ")
                    append(post.timeLabel)
                }
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )

        // A blank summary is left out, not rendered empty, so it adds no spacing.
        if (post.summary.isNotBlank()) {
            Text(
                text = post.summary,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
        }

        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Example: likedByMe with likeCount 5 and no request in flight gives the selected
            // label "已点赞 5". Guests still get onLikePost; this chip does not send them to auth.
            // The emphasized flag matters only when the post is not liked, because selected
            // outranks it in the chip.
            RalriRioMetaChip(
                label = when {
                    // The in-flight state is checked first, so while liking the chip shows only
                    // the progress label and hides the liked state and the count.
                    uiState.isLiking -> "处理中"
                    post.likedByMe -> "已点赞 ${post.likeCount}"
                    else -> "点赞 ${post.likeCount}"
                },
                emphasized = uiState.isGuest && !post.likedByMe,
                selected = post.likedByMe,
                // No click handler while a like request is in flight
                onClick = if (uiState.isLiking) null else onLikePost,
            )
            // This chip has no onClick, so the comment count is display-only.
            RalriRioMetaChip(label = "评论 ${post.commentCount}")
            // One chip switches on guest status: guests get the login prompt and open auth,
            // signed-in users get refresh.
            RalriRioMetaChip(
                label = if (uiState.isGuest) "登录后互动" else "刷新",
                emphasized = uiState.isGuest,
                selected = !uiState.isGuest,
                onClick = if (uiState.isGuest) onOpenAuth else onRefresh,
            )
            // The dismiss chip appears only while a notice message is set.
            if (uiState.noticeMessage != null) {
                RalriRioMetaChip(
                    label = "清除提示",
                    emphasized = true,
                    onClick = onDismissNotice,
                )
            }
        }

        // Null or blank URLs skip the image entirely; there is no placeholder at the fixed 220dp
        // height.
        if (!media.heroImageUrl.isNullOrBlank()) {
            // The image loads asynchronously into a full-width box 220dp high. Crop fills the box
            // and cuts off whatever overflows, so the aspect ratio is kept.
            AsyncImage(
                model = media.heroImageUrl,
                contentDescription = post.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp),
                contentScale = ContentScale.Crop,
            )
        }

        // The row is skipped when both lists are empty, so the column adds no blank slot and extra
        // 16dp gap. Tools come before tags.
        if (post.tags.isNotEmpty() || post.tools.isNotEmpty()) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Tools and tags share one chip style, so the order is the only thing that tells
                // them apart.
                post.tools.forEach { tool ->
                    DetailChip(tool)
                }
                post.tags.forEach { tag ->
                    DetailChip(tag)
                }
            }
        }

        MarkdownContent(
            markdown = post.contentMarkdown,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Shows the markdown source as plain text.
 */
@Composable
private fun MarkdownContent(markdown: String, modifier: Modifier = Modifier) {
    // No maxLines is set, so the whole body is shown with no truncation.
    Text(
        text = markdown,
        modifier = modifier,
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.bodyLarge,
    )
}
