package cn.ralririo.app.nativeui.me

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Lazy-list item that hands eight navigation callbacks to the more-actions card unchanged. Each is
 * bound at construction, so changing a destination needs a new instance.
 */
internal class MoreActionsItem(
    private val onOpenMessages: () -> Unit,
    private val onOpenFeedback: () -> Unit,
    private val onOpenSettings: () -> Unit,
    private val onOpenAbout: () -> Unit,
    private val onOpenEvents: () -> Unit,
    private val onOpenRankings: () -> Unit,
    private val onOpenImpact: () -> Unit,
    private val onOpenChat: () -> Unit,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Full width is set here so the card spans the list row.
        MoreActionsCard(
            onOpenMessages = onOpenMessages,
            onOpenFeedback = onOpenFeedback,
            onOpenSettings = onOpenSettings,
            onOpenAbout = onOpenAbout,
            onOpenEvents = onOpenEvents,
            onOpenRankings = onOpenRankings,
            onOpenImpact = onOpenImpact,
            onOpenChat = onOpenChat,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
