package cn.ralririo.app.nativeui.feed

import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.ralririo.app.nativeui.components.RalriRioBrandedLoadingScreen
import kotlinx.coroutines.launch

/**
 * The ViewModel key includes the user id and session token, so signing in or out gets a fresh
 * ViewModel instead of reusing the guest one.
 */
@Composable
fun InspirationFeedRoute(
    currentUserId: String? = null,
    currentSessionToken: String? = null,
    currentUserName: String? = null,
    currentUserAvatar: String? = null,
    launchComposerSignal: Int = 0,
    onOpenPost: (String) -> Unit,
    onOpenAuth: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    viewModel: InspirationViewModel = viewModel(
        key = "inspiration:${currentUserId ?: "guest"}:${currentSessionToken ?: "none"}",
        factory = InspirationViewModel.Factory(
            currentUserId = currentUserId,
            currentSessionToken = currentSessionToken,
            currentUserName = currentUserName,
            currentUserAvatar = currentUserAvatar
        )
    )
) {
    val uiState = viewModel.uiState
    // Both an id and a token are needed. Missing either counts as a guest.
    val isGuest = currentUserId.isNullOrBlank() || currentSessionToken.isNullOrBlank()
    // The "全部" entry is left out so it can't be chosen as a post category.
    val composerCategories = uiState.categories.filterNot { it == "全部" }
    var isSearchExpanded by rememberSaveable { mutableStateOf(false) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val imagePickerLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetMultipleContents()
    ) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        scope.launch {
            // The composer holds at most 6 images. For example, with 4 attached and 5 picked, 2
            // are taken. coerceAtLeast keeps this from going negative if more than 6 are already
            // attached.
            val remainingSlots = (6 - uiState.composer.images.size).coerceAtLeast(0)
            if (remainingSlots == 0) {
                viewModel.setComposerError("图片最多 6 张。")
                return@launch
            }
            // URIs that can't be turned into upload files are dropped. The timestamp plus index
            // keeps names distinct within one batch.
            val files = uris.take(remainingSlots).mapIndexedNotNull { index, uri ->
                MobileImageCodec.uriToUploadFile(context, uri, "note-${System.currentTimeMillis()}-$index")
            }
            // This counts both picks over the limit and picks that failed conversion.
            val skipped = uris.size - files.size
            viewModel.attachComposerImages(files)
            viewModel.setComposerError(
                buildString {
                    if (skipped > 0) append("图片最多 6 张，已跳过 $skipped 张。")
                    if (files.size < uris.size && skipped == 0) append("部分图片因格式不支持而跳过。")
                }
            )
        }
    }

    // Guests are sent to sign in; signed-in users toggle the composer.
    fun toggleComposer() {
        if (isGuest) {
            onOpenAuth?.invoke()
        } else if (uiState.isComposerOpen) {
            viewModel.dismissComposer()
        } else {
            viewModel.openComposer()
        }
    }

    // Keyed on the signal, so each new value reopens the composer. The default of 0 never does.
    LaunchedEffect(launchComposerSignal) {
        if (launchComposerSignal > 0) {
            if (isGuest) {
                onOpenAuth?.invoke()
            } else {
                viewModel.openComposer()
            }
        }
    }

    // The full-screen loader shows only while no posts exist. Refreshes with posts already loaded
    // keep the list visible.
    if (uiState.isLoading && uiState.posts.isEmpty()) {
        RalriRioBrandedLoadingScreen(
            message = "正在同步最新内容",
            modifier = modifier,
            title = "灵感中心"
        )
        return
    }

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
                InspirationComposer(
                    uiState = uiState,
                    viewModel = viewModel,
                    categories = composerCategories,
                    imagePickerLauncher = imagePickerLauncher
                )
            }
        }
        item { InspirationSummary(uiState = uiState, viewModel = viewModel) }
        if (uiState.errorMessage != null) {
            item { InspirationErrorBanner(uiState = uiState, viewModel = viewModel) }
        }
        if (uiState.visiblePosts.isEmpty()) {
            item { InspirationEmptyState(uiState = uiState) }
        } else {
            // Post ids must be unique; LazyColumn rejects duplicate keys.
            items(
                items = uiState.visiblePosts,
                key = { it.id }
            ) { post ->
                PostCard(
                    post = post,
                    onOpenPost = onOpenPost
                )
            }
        }
    }
}
