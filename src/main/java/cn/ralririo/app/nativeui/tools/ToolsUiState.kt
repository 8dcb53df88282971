package cn.ralririo.app.nativeui.tools

import cn.ralririo.app.data.ManagedTool
import cn.ralririo.app.data.ToolSubmission
import cn.ralririo.app.data.ToolSubmissionDraft

/**
 * The list screen's state. visibleTools is the catalog after the category and the search;
 * editingSubmissionId is set while a rejected submission is being edited for resubmission.
 */
data class ToolsUiState(
    val tools: List<ManagedTool> = emptyList(),
    val categories: List<String> = listOf(ALL_TOOL_CATEGORY),
    val selectedCategory: String = ALL_TOOL_CATEGORY,
    val query: String = "",
    val visibleTools: List<ManagedTool> = emptyList(),
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val showSubmission: Boolean = false,
    val submissions: List<ToolSubmission> = emptyList(),
    val draft: ToolSubmissionDraft = ToolSubmissionDraft("", "", "", "", ""),
    val editingSubmissionId: String? = null,
    val isSubmitting: Boolean = false,
    val submitError: String? = null,
    val notice: String? = null,
)

const val ALL_TOOL_CATEGORY = "全部"

/** Keeps the tools of the category (all for 全部) whose name or description holds the query. */
internal fun filterTools(tools: List<ManagedTool>, category: String, query: String): List<ManagedTool> {
    val keyword = query.trim()
    return tools.filter { tool ->
        (category == ALL_TOOL_CATEGORY || tool.category == category) &&
            (keyword.isEmpty() || tool.name.contains(keyword, ignoreCase = true) ||
                tool.description.contains(keyword, ignoreCase = true))
    }
}
