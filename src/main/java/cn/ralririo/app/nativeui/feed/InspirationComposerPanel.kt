/*
 * Renders the composer for a new inspiration post from an InspirationUiState snapshot and keeps no
 * state of its own. Each edit, category pick, image removal, cancel or publish is passed to
 * InspirationViewModel, and the panel shows whatever state it is given next. The caller owns the
 * image picker launcher, so picked URIs come back outside this function. The isUploadingImage and
 * isPublishing flags decide which actions are clickable.
 */
package cn.ralririo.app.nativeui.feed

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import cn.ralririo.app.nativeui.components.RalriRioInputField
import cn.ralririo.app.nativeui.components.RalriRioMetaChip
import coil.compose.AsyncImage

/**
 * The opt-in is needed because FlowRow is marked experimental in Compose foundation. Category
 * chips come from composerCategories and are matched to state.composerCategory by plain string
 * equality, so duplicate names would all show as selected.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun InspirationComposerPanel(
    state: InspirationUiState,
    model: InspirationViewModel,
    composerCategories: List<String>,
    imagePickerLauncher: ManagedActivityResultLauncher<String, List<Uri>>,
) {
    Column(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            "发布灵感",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
        RalriRioInputField(
            value = state.composerTitle,
            onValueChange = model::updateComposerTitle,
            placeholder = "标题",
            compact = true,
        )
        RalriRioInputField(
            value = state.composerContent,
            onValueChange = model::updateComposerContent,
            modifier = Modifier.heightIn(min = 92.dp),
            placeholder = "写下这条灵感",
            singleLine = false,
            compact = true,
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Upload state takes priority over the image count. An upload in progress always shows
            // the uploading label. Otherwise, zero URLs shows the first-upload label and two URLs
            // shows the add-more label. While uploading, onClick is null, so the chip has no click
            // action and is drawn muted.
            RalriRioMetaChip(
                label = when {
                    state.isUploadingImage -> "图片上传中"
                    state.composerImageUrls.isEmpty() -> "上传图片"
                    else -> "继续加图"
                },
                muted = state.isUploadingImage,
                selected = !state.isUploadingImage,
                onClick = if (state.isUploadingImage) null else ({ imagePickerLauncher.launch("image/*") }),
                compact = true
            )
            // Shows the image count against the cap for display only. This panel doesn't stop picks
            // beyond that count.
            RalriRioMetaChip(label = "${state.composerImageUrls.size}/$INSPIRATION_COMPOSER_MAX_IMAGES", muted = true, compact = true)
            // Clicking a category chip calls updateComposerCategory even when that category is
            // already selected.
            composerCategories.forEach { category ->
                RalriRioMetaChip(
                    label = category,
                    selected = state.composerCategory == category,
                    onClick = { model.updateComposerCategory(category) },
                    compact = true
                )
            }
        }
        // The preview grid appears only once at least one image URL exists. Each tile passes its
        // own URL to removeComposerImage, so duplicate URLs would render as separate tiles that
        // share one removal value.
        if (state.composerImageUrls.isNotEmpty()) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                state.composerImageUrls.forEach { imageUrl ->
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Each preview is cropped to an 82dp square. The surfaceVariant background
                        // fills the rounded tile while the image loads or if it fails.
                        AsyncImage(
                            model = imageUrl,
                            contentDescription = "已上传图片",
                            modifier = Modifier
                                .size(82.dp)
                                .clip(RoundedCornerShape(16.dp))
                                .background(MaterialTheme.colorScheme.surfaceVariant),
                            contentScale = ContentScale.Crop
                        )
                        RalriRioMetaChip(
                            label = "移除",
                            onClick = { model.removeComposerImage(imageUrl) },
                            compact = true
                        )
                    }
                }
            }
        }
        // The error line appears only when composerErrorMessage is non-null.
        state.composerErrorMessage?.let { message ->
            Text(message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Cancel has no guard, so it stays clickable even while publishing or uploading.
            RalriRioMetaChip(label = "取消", onClick = model::dismissComposer, compact = true)
            // Publish is disabled while a publish or an image upload is running. This stops a
            // second publish from this chip and keeps a post from being sent before its images
            // finish uploading.
            RalriRioMetaChip(
                label = if (state.isPublishing) "发布中" else "发布",
                selected = true,
                onClick = if (state.isPublishing || state.isUploadingImage) null else ({ model.publishPost() }),
                compact = true
            )
        }
    }
}
