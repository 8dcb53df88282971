/*
 * Renders the more-actions card across the full list width. The item holds no state and adds no
 * logic of its own, so any new action needs a parameter here and a matching one on the card.
 */
package cn.ralririo.app.nativeui.me

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Lazy-list item that hands eight navigation callbacks to the more-actions card unchanged.
 */
@Composable
internal fun MoreActionsItem(
    onOpenMessages: () -> Unit,
    onOpenFeedback: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenAbout: () -> Unit,
    onOpenEvents: () -> Unit,
    onOpenRankings: () -> Unit,
    onOpenImpact: () -> Unit,
    onOpenChat: () -> Unit,
) {
    // Named arguments keep each callback tied to its own slot whatever order the parameters are
    // in.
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
