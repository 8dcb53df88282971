/*
 * Draws the account security card at full list width, forwarding the session user and the
 * callbacks without change.
 */
package cn.ralririo.app.nativeui.me

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import cn.ralririo.app.data.AuthUser

@Composable
internal fun AccountSecurityItem(
    sessionUser: AuthUser?,
    uiState: MeUiState,
    onOpenAuth: () -> Unit,
    onOpenSettings: () -> Unit,
    onLogout: (() -> Unit)?,
) {
    // Only the guest flag is read from the UI state, and a null onLogout is passed on as it is.
    AccountSecurityCard(
        sessionUser = sessionUser,
        isGuest = uiState.isGuest,
        onOpenAuth = onOpenAuth,
        onOpenSettings = onOpenSettings,
        onLogout = onLogout,
        modifier = Modifier.fillMaxWidth(),
    )
}
