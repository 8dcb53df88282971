package cn.ralririo.app.nativeui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.ralririo.app.data.ToolSubmission
import cn.ralririo.app.nativeui.components.RalriRioInputField
import cn.ralririo.app.nativeui.components.RalriRioMetaChip
import cn.ralririo.app.nativeui.components.RalriRioSurfaceCard
import cn.ralririo.app.nativeui.theme.RalriRioThemeState

/** The submission form, then "my submissions"; a rejected one can be loaded back into the form. */
internal fun LazyListScope.toolSubmissionItems(uiState: ToolsUiState, viewModel: ToolsViewModel) {
    item { ToolSubmissionForm(uiState, viewModel) }
    item { Text("我的投稿", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold) }
    if (uiState.submissions.isEmpty()) {
        item { ToolsMessage("还没有投稿，分享一个你常用的工具吧") }
    }
    items(uiState.submissions, key = { it.id }) { submission ->
        ToolSubmissionCard(submission, onEdit = { viewModel.editSubmission(submission) })
    }
}

@Composable
private fun ToolSubmissionForm(uiState: ToolsUiState, viewModel: ToolsViewModel) {
    val draft = uiState.draft
    val palette = RalriRioThemeState.visualPalette
    RalriRioSurfaceCard(modifier = Modifier.fillMaxWidth(), emphasized = true) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                if (uiState.editingSubmissionId == null) "投稿新工具" else "修改投稿",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            DraftField("name", draft.name, "工具名称") { viewModel.updateDraft(draft.copy(name = it)) }
            DraftField("category", draft.category, "分类，如 图像生成") { viewModel.updateDraft(draft.copy(category = it)) }
            DraftField("url", draft.url, "工具链接 https://") { viewModel.updateDraft(draft.copy(url = it)) }
            DraftField("description", draft.description, "一句话介绍", singleLine = false) {
                viewModel.updateDraft(draft.copy(description = it))
            }
            DraftField("icon", draft.icon, "图标：emoji 或图片链接（可留空）") { viewModel.updateDraft(draft.copy(icon = it)) }
            uiState.submitError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            uiState.notice?.let { Text(it, color = palette.accentPrimary, style = MaterialTheme.typography.bodyMedium) }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = viewModel::submit, enabled = !uiState.isSubmitting) {
                    Text(if (uiState.editingSubmissionId == null) "提交投稿" else "重新提交")
                }
                if (uiState.editingSubmissionId != null) {
                    TextButton(onClick = viewModel::cancelEditing) { Text("取消修改") }
                }
            }
        }
    }
}

@Composable
private fun DraftField(field: String, value: String, placeholder: String, singleLine: Boolean = true, onValueChange: (String) -> Unit) {
    RalriRioInputField(
        value = value,
        onValueChange = onValueChange,
        placeholder = placeholder,
        modifier = Modifier.testTag("tools:draft:$field"),
        singleLine = singleLine,
        compact = true,
    )
}

@Composable
private fun ToolSubmissionCard(submission: ToolSubmission, onEdit: () -> Unit) {
    val palette = RalriRioThemeState.visualPalette
    RalriRioSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                ToolIcon(submission.icon, submission.displayIcon, submission.isIconImageUrl, 36.dp)
                Text(submission.name, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                RalriRioMetaChip(
                    label = submissionStatusLabel(submission.status),
                    emphasized = submission.status == "approved",
                    muted = submission.status == "pending",
                    compact = true,
                )
            }
            if (submission.category.isNotBlank()) {
                Text(submission.category, style = MaterialTheme.typography.bodySmall, color = palette.textMuted)
            }
            if (submission.reviewNote.isNotBlank()) {
                Text("审核意见：${submission.reviewNote}", style = MaterialTheme.typography.bodySmall, color = palette.textSecondary)
            }
            if (submission.status == "rejected") {
                RalriRioMetaChip(label = "修改后重新提交", emphasized = true, compact = true, onClick = onEdit)
            }
        }
    }
}

private fun submissionStatusLabel(status: String): String = when (status) {
    "pending" -> "审核中"
    "approved" -> "已通过"
    "rejected" -> "未通过"
    else -> status
}
