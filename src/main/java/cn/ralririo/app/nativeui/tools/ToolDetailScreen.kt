package cn.ralririo.app.nativeui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.ralririo.app.data.ManagedTool
import cn.ralririo.app.nativeui.components.RalriRioBrandedLoadingScreen
import cn.ralririo.app.nativeui.components.RalriRioMetaChip
import cn.ralririo.app.nativeui.components.RalriRioSurfaceCard
import cn.ralririo.app.nativeui.theme.RalriRioThemeState

/** One tool, found by the toolId of the back-stack entry; its links open through LocalUriHandler. */
@Composable
fun ToolDetailRoute(
    toolId: String,
    modifier: Modifier = Modifier,
    viewModel: ToolDetailViewModel = viewModel(key = "tool-detail:$toolId", factory = ToolDetailViewModel.Factory(toolId)),
) {
    val uiState = viewModel.uiState
    val tool = uiState.tool
    when {
        uiState.isLoading -> RalriRioBrandedLoadingScreen(message = "正在加载工具详情", modifier = modifier, title = "工具详情")
        tool == null -> Column(modifier = modifier.fillMaxSize(), verticalArrangement = Arrangement.Center) {
            ToolsMessage(uiState.errorMessage ?: "工具详情加载失败", "重试", viewModel::refresh)
        }
        else -> ToolDetailContent(tool, modifier)
    }
}

@Composable
private fun ToolDetailContent(tool: ManagedTool, modifier: Modifier) {
    val uriHandler = LocalUriHandler.current
    val palette = RalriRioThemeState.visualPalette
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            ToolIcon(tool.icon, tool.displayIcon, tool.isIconImageUrl, 64.dp)
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(tool.name, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                if (tool.category.isNotBlank()) RalriRioMetaChip(label = tool.category, muted = true, compact = true)
            }
        }
        ToolAccessTags(tool.accessTags)
        if (tool.description.isNotBlank()) Text(tool.description, style = MaterialTheme.typography.bodyLarge)
        if (tool.url.isNotBlank()) {
            Button(onClick = { uriHandler.openUri(tool.url) }, modifier = Modifier.fillMaxWidth()) { Text("打开工具") }
        }
        if (tool.githubRepoFullName.isNotBlank()) {
            OutlinedButton(
                onClick = { uriHandler.openUri("https://github.com/${tool.githubRepoFullName}") },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("GitHub 仓库 · ${tool.githubRepoFullName}") }
        }
        if (tool.readme.isNotBlank()) {
            RalriRioSurfaceCard(modifier = Modifier.fillMaxWidth()) {
                Text(tool.readme, modifier = Modifier.padding(16.dp), style = MaterialTheme.typography.bodyMedium)
            }
        }
        if (tool.ownerUserName.isNotBlank()) {
            Text("维护者：${tool.ownerUserName}", style = MaterialTheme.typography.bodySmall, color = palette.textMuted)
        }
    }
}
