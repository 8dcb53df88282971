/*
 * Renders a mobile sidebar drawer: a fixed header, then a scrolling column with a user card, every
 * drawer destination, an optional primary action, an optional admin entry and a Settings item. All
 * data and callbacks come in through the constructor and are drawn when the instance is invoked
 * like a function. The scroll state also comes from the caller. Nullable callbacks control whether
 * their related card is shown or can be tapped. Each tap is forwarded to a caller callback rather
 * than handled here.
 */
package cn.ralririo.app.nativeui.chrome

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.ralririo.app.nativeui.AppDestination
import cn.ralririo.app.nativeui.drawerDestinations
import cn.ralririo.app.nativeui.theme.RalriRioChromeStyle

/**
 * A null onPrimaryActionClick or onOpenAdminPanel hides that entry. A null onOpenAuth makes the
 * user card untappable while signed out.
 */
internal class MobileSidebarDrawerContent(
    private val onDismissRequest: () -> Unit,
    private val drawerScrollState: ScrollState,
    private val currentUserName: String?,
    private val onOpenAuth: (() -> Unit)?,
    private val onDestinationClick: (AppDestination) -> Unit,
    private val currentDestination: AppDestination,
    private val onPrimaryActionClick: (() -> Unit)?,
    private val chromeStyle: RalriRioChromeStyle,
    private val onOpenAdminPanel: (() -> Unit)?,
    private val currentUserRole: String?,
    private val levelProgress: DrawerLevelProgress?,
    private val onLogout: (() -> Unit)?,
    private val currentUserCredits: Int?,
    private val resolvedLevel: Int,
) {
    @Composable
    operator fun invoke() {
        // Status-bar and navigation-bar insets are applied before the spec padding, so the drawer
        // content clears the system bars.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(
                    horizontal = RalriRioShellChromeSpec.drawerHorizontalPadding,
                    vertical = RalriRioShellChromeSpec.drawerVerticalPadding,
                ),
            verticalArrangement = Arrangement.Top,
        ) {
            // The header sits outside the scrolling column, so it stays in view while the entries
            // scroll.
            DrawerHeader(onDismissRequest = onDismissRequest)
            // weight(1f) gives this column the height left after the header, which lets
            // verticalScroll scroll inside a bounded area. The scroll position is kept by whoever
            // owns drawerScrollState.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(top = 12.dp)
                    .verticalScroll(drawerScrollState),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Signed-out users can only tap the card when sign-in is available.
                val userCardEnabled = currentUserName.isNullOrBlank().let { signedOut ->
                    if (signedOut) onOpenAuth != null else true
                }
                // The lambda reads all three keys, so each is a remember key; otherwise a changed
                // user name would leave the old branch in place. A blank or null name such as ""
                // goes to sign-in, while "Ann" opens the Me destination.
                val handleUserCardClick: () -> Unit = remember(currentUserName, onOpenAuth, onDestinationClick) {
                    {
                        if (currentUserName.isNullOrBlank()) {
                            onOpenAuth?.invoke()
                        } else {
                            onDestinationClick(AppDestination.Me)
                        }
                    }
                }
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(
                            enabled = userCardEnabled,
                            onClick = handleUserCardClick,
                        ),
                    shape = RoundedCornerShape(24.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.74f),
                    border = BorderStroke(
                        width = 1.dp,
                        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f),
                    ),
                ) {
                    // The user card gets the same name and auth callback that decide clickability,
                    // plus level, credit and logout data to display.
                    drawerMobileUserCard(
                        currentUserName = currentUserName,
                        onOpenAuth = onOpenAuth,
                        levelProgress = levelProgress,
                        onLogout = onLogout,
                        currentUserCredits = currentUserCredits,
                        resolvedLevel = resolvedLevel,
                    )
                }
                // Lists the shared drawerDestinations, with currentDestination marked as the
                // selected one.
                SidebarSection(
                    title = "全部入口",
                    subtitle = "常用页面与服务入口",
                    destinations = drawerDestinations,
                    currentDestination = currentDestination,
                    onDestinationClick = onDestinationClick,
                )
                // The primary action appears only when a handler is given. Its shadow comes from
                // chromeStyle, and tonal elevation is zero.
                if (onPrimaryActionClick != null) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(24.dp),
                        color = MaterialTheme.colorScheme.primary,
                        border = null,
                        tonalElevation = 0.dp,
                        shadowElevation = chromeStyle.primaryActionShadowElevation,
                    ) {
                        PublishSidebarItemContent(onPrimaryActionClick)
                    }
                }
            // The admin entry needs both a handler and an admin role as judged by
            // isDrawerAdminRole. Either one alone hides it.
            if (onOpenAdminPanel != null && isDrawerAdminRole(currentUserRole)) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(22.dp),
                    color = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.7f),
                    border = BorderStroke(
                        width = 1.dp,
                        color = MaterialTheme.colorScheme.error.copy(alpha = 0.24f),
                    ),
                ) {
                    // AdminPanelEntry follows the same build-then-invoke pattern as this class.
                    AdminPanelEntry(onOpenAdminPanel, currentUserRole)()
                }
            }
                // Keyed on onDestinationClick alone, since that is the only value the lambda
                // captures.
                val handleSettingsClick = remember(onDestinationClick) {
                    {
                        onDestinationClick(AppDestination.Settings)
                    }
                }
                // Selection compares route values, so any destination whose route equals the
                // Settings route marks this item selected.
                SidebarDestinationItem(
                    destination = AppDestination.Settings,
                    selected = currentDestination.route == AppDestination.Settings.route,
                    onClick = handleSettingsClick,
                )
            }
        }
    }
}
