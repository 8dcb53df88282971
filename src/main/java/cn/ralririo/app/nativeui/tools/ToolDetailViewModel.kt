package cn.ralririo.app.nativeui.tools

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import cn.ralririo.app.data.ManagedTool
import cn.ralririo.app.data.ToolRepository
import kotlinx.coroutines.launch

data class ToolDetailUiState(
    val tool: ManagedTool? = null,
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
)

/** Loads one tool on creation; an unknown id ends with the server's TOOL_NOT_FOUND message. */
class ToolDetailViewModel(
    private val toolId: String,
    private val repository: ToolRepository = ToolRepository.shared,
) : ViewModel() {
    var uiState by mutableStateOf(ToolDetailUiState())
        private set

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            uiState = uiState.copy(isLoading = true, errorMessage = null)
            runCatching { repository.getTool(toolId) }
                .onSuccess { uiState = ToolDetailUiState(tool = it, isLoading = false) }
                .onFailure { uiState = uiState.copy(isLoading = false, errorMessage = it.asToolsUiMessage("工具详情加载失败")) }
        }
    }

    companion object {
        fun Factory(toolId: String): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = ToolDetailViewModel(toolId) as T
        }
    }
}
