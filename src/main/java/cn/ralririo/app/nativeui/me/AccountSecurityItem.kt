package cn.ralririo.app.nativeui.me

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import cn.ralririo.app.data.AuthUser

/**
 * Lazy-list item for the account card. sessionUser may be null, and of the UI state only isGuest
 * is passed on.
 */
internal class AccountSecurityItem(
    private val sessionUser: AuthUser?,
    private val uiState: MeUiState,
    private val onOpenAuth: () -> Unit,
    private val onOpenSettings: () -> Unit,
    private val onLogout: () -> Unit,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The card gets no item scope, only its values and callbacks.
        AccountSecurityCard(
            sessionUser = sessionUser,
            isGuest = uiState.isGuest,
            onOpenAuth = onOpenAuth,
            onOpenSettings = onOpenSettings,
            onLogout = onLogout,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
