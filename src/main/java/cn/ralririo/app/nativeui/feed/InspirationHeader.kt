/*
 * Builds the inspiration feed header. It has a title row with an optional notice chip, a row of
 * action chips and, when expanded, a search field with submit and collapse chips. Labels and
 * highlights come from InspirationUiState. Refresh, typing, submitting and clearing call the view
 * model, while the composer toggle and search expansion go to caller callbacks. Submit and clear
 * call the view model first and then collapse the search area.
 */
package cn.ralririo.app.nativeui.feed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import cn.ralririo.app.nativeui.components.RalriRioMetaChip
import cn.ralririo.app.nativeui.components.RalriRioSearchField

/**
 * The feed header. Expansion of the search area is held by the caller rather than in uiState, so
 * the toggle, clear and submit handlers all set it through onSetSearchExpanded.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun InspirationHeader(
    uiState: InspirationUiState,
    isSearchExpanded: Boolean,
    isGuest: Boolean,
    onSetSearchExpanded: (Boolean) -> Unit,
    onOpenComposer: () -> Unit,
    viewModel: InspirationViewModel,
) {
    Column(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = "灵感中心",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleLarge,
            )
            // SpaceBetween pushes the notice to the right edge. The notice chip has no onClick, so
            // it only displays, and long notices are ellipsized to one line.
            if (uiState.noticeMessage != null) {
                RalriRioMetaChip(
                    label = uiState.noticeMessage,
                    selected = true,
                    compact = true,
                )
            }
        }

        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The same onOpenComposer is called whether the composer is open or closed, so the
            // caller decides if a tap opens or closes it.
            RalriRioMetaChip(
                label = if (uiState.isComposerOpen) "收起发布" else "发布灵感",
                selected = uiState.isComposerOpen,
                emphasized = !uiState.isComposerOpen,
                onClick = onOpenComposer,
                compact = true,
            )
            // The chip is also highlighted when a query is applied while the field is collapsed,
            // so an active search stays visible.
            RalriRioMetaChip(
                label = if (isSearchExpanded) "收起搜索" else "搜索",
                selected = isSearchExpanded || uiState.activeSearchQuery.isNotBlank(),
                onClick = { onSetSearchExpanded(!isSearchExpanded) },
                compact = true,
            )
            // Only the label changes while refreshing; the chip stays clickable, so a tap during a
            // refresh calls refresh again.
            RalriRioMetaChip(
                label = if (uiState.isRefreshing) "刷新中" else "刷新",
                onClick = viewModel::refresh,
                compact = true,
            )
            // The "清空" chip appears only when there is something to reset: a non-blank active
            // query, or a category other than "全部". A whitespace-only query counts as blank
            // here.
            if (uiState.activeSearchQuery.isNotBlank() || uiState.selectedCategory != "全部") {
                RalriRioMetaChip(
                    label = "清空",
                    onClick = {
                        viewModel.clearFilters()
                        onSetSearchExpanded(false)
                    },
                    compact = true,
                )
            }
            // Shows the applied query only while the search field is collapsed, so the query
            // stays visible when the field is hidden. take(10) caps the label, so a
            // 15-character query shows only its first 10 characters.
            if (uiState.activeSearchQuery.isNotBlank() && !isSearchExpanded) {
                RalriRioMetaChip(
                    label = "搜: ${uiState.activeSearchQuery.take(10)}",
                    selected = true,
                    compact = true,
                )
            }
        }

        // The search area is composed only while expanded; collapsing removes the field from the
        // layout.
        if (isSearchExpanded) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Bound to inputQuery, the text being typed, which is separate from
                // activeSearchQuery, the query already applied.
                RalriRioSearchField(
                    value = uiState.inputQuery,
                    onValueChange = viewModel::onQueryChange,
                    placeholder = "搜标题或正文",
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = {
                        viewModel.submitSearch()
                        onSetSearchExpanded(false)
                    }),
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Does the same as the keyboard's Search action: submit, then collapse.
                    RalriRioMetaChip(
                        label = "执行搜索",
                        emphasized = true,
                        onClick = {
                            viewModel.submitSearch()
                            onSetSearchExpanded(false)
                        },
                        compact = true,
                    )
                    // Collapses without calling the view model, so no search is submitted.
                    RalriRioMetaChip(
                        label = "收起",
                        onClick = { onSetSearchExpanded(false) },
                        compact = true,
                    )
                }
            }
        }
    }
}
