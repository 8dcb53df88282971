package cn.ralririo.app.nativeui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.nativeui.impact.ImpactRoute

@Composable
internal fun impactScreen(
    currentUserId: String?,
    currentSessionToken: String?,
    session: AuthSession?,
    navController: NavHostController,
    setDrawerOpen: (Boolean) -> Unit,
) {
    // authUser stays null with no session rather than being defaulted; the session is passed in
    // on each composition, so the route recomposes when it changes.
    ImpactRoute(
        currentUserId = currentUserId,
        sessionToken = currentSessionToken,
        authUser = session?.user,
        onNavigateToAuth = { navigateToAuth(navController) { setDrawerOpen(false) } },
    )
}
