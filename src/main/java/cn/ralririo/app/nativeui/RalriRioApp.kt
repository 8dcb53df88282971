/*
 * Root Compose shell that themes the app from a stored UI preference, restores a saved login
 * session at startup, hosts the navigation graph and draws the chrome around it. RalriRioApp owns
 * the preference state; RalriRioAppContent owns the session, drawer, bootstrap flag and nav
 * controller, and hands them to the route screens and to the top-level helpers below. Preference
 * changes go through updateUiPreference, which writes the Compose state and the store together.
 * Nothing but a loading screen renders until the session bootstrap finishes. Navigation helpers
 * close the drawer first and then navigate. Detail routes get a floating back pill; all other
 * routes get the bottom bar and launcher button, and the sidebar drawer is drawn over every route.
 */
package cn.ralririo.app.nativeui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import cn.ralririo.app.data.AuthRepository
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.data.NativeApiException
import cn.ralririo.app.data.SessionStore
import cn.ralririo.app.data.UiPreferencesStore
import cn.ralririo.app.nativeui.chrome.FloatingBottomBar
import cn.ralririo.app.nativeui.chrome.MobileSidebarDrawer
import cn.ralririo.app.nativeui.chrome.RalriRioShellChromeSpec
import cn.ralririo.app.nativeui.chrome.SidebarLauncherFab
import cn.ralririo.app.nativeui.chrome.buildFloatingShellSlots
import cn.ralririo.app.nativeui.components.RalriRioBrandedLoadingScreen
import cn.ralririo.app.nativeui.detail.PostDetailRoute
import cn.ralririo.app.nativeui.events.EventDetailRoute
import cn.ralririo.app.nativeui.theme.RalriRioAppearanceStyle
import cn.ralririo.app.nativeui.theme.RalriRioThemeId
import cn.ralririo.app.nativeui.theme.RalriRioUiPreference
import cn.ralririo.app.nativeui.theme.RalriRioTheme
import cn.ralririo.app.nativeui.tools.ToolDetailRoute
import cn.ralririo.app.nativeui.tools.ToolsRoute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Entry composable; the system dark-mode flag picks Dark or Magazine, and that value is handed to
 * readUiPreference when the stored preference is loaded.
 */
@Composable
fun RalriRioApp(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val systemThemeId = if (isSystemInDarkTheme()) RalriRioThemeId.Dark else RalriRioThemeId.Magazine
    val uiPreferencesStore = remember(context) { UiPreferencesStore(context) }
    // remember has no key, so the store is read once for this composition; a later change of
    // system dark mode does not re-read it, and the state changes only through the callbacks
    // passed below.
    val uiPreferenceState = remember { mutableStateOf(uiPreferencesStore.readUiPreference(systemThemeId)) }

    // The theme reads the current state value, so every preference update recomposes the whole
    // tree with the new theme.
    RalriRioTheme(uiPreferenceState.value) {
        RalriRioAppContent(
            uiPreference = uiPreferenceState.value,
            onApplyServerUiPreference = { themePreference, appearanceStylePreference ->
                applyServerUiPreference(
                    uiPreferenceState,
                    uiPreferencesStore,
                    themePreference,
                    appearanceStylePreference
                )
            },
            onThemeChange = { themeId ->
                updateUiPreference(uiPreferencesStore, uiPreferenceState) { it.copy(themeId = themeId) }
            },
            onAppearanceStyleChange = { appearanceStyle ->
                updateUiPreference(uiPreferencesStore, uiPreferenceState) { it.copy(appearanceStyle = appearanceStyle) }
            },
            modifier = modifier
        )
    }
}

/**
 * Applies the transform to the current value, assigns it to the state so the UI recomposes, then
 * persists the same object, keeping memory and store in step.
 */
internal fun updateUiPreference(
    uiPreferencesStore: UiPreferencesStore,
    uiPreference: MutableState<RalriRioUiPreference>,
    update: (RalriRioUiPreference) -> RalriRioUiPreference
) {
    val next = update(uiPreference.value)
    uiPreference.value = next
    uiPreferencesStore.saveUiPreference(next)
}

internal fun applyServerUiPreference(
    uiPreference: MutableState<RalriRioUiPreference>,
    uiPreferencesStore: UiPreferencesStore,
    themePreference: String?,
    appearanceStylePreference: String?
) {
    // An unrecognised or null theme string ends the call, so a valid appearance value arriving
    // with it is ignored too.
    val nextTheme = RalriRioThemeId.fromStorageValue(themePreference) ?: return
    // A missing appearance keeps the current one; for example a valid theme plus a null appearance
    // changes only the theme and still saves the whole preference.
    val nextAppearance = RalriRioAppearanceStyle.fromStorageValue(appearanceStylePreference)
        ?: uiPreference.value.appearanceStyle
    updateUiPreference(uiPreferencesStore, uiPreference) {
        it.copy(themeId = nextTheme, appearanceStyle = nextAppearance)
    }
}

/**
 * Holds per-shell state: session, drawer visibility, bootstrap flag, the publish launch counter
 * and the nav controller that every route and helper shares.
 */
@Composable
private fun RalriRioAppContent(
    uiPreference: RalriRioUiPreference,
    onApplyServerUiPreference: (String?, String?) -> Unit,
    onThemeChange: (RalriRioThemeId) -> Unit,
    onAppearanceStyleChange: (RalriRioAppearanceStyle) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    // Takes the shared repository instance once; it is also a key of the bootstrap effect below.
    val apiClient = remember { AuthRepository.shared }
    val sessionStore = remember(context) { SessionStore(context) }
    val coroutineScope = rememberCoroutineScope()
    val navController = rememberNavController()
    // Reading the back stack entry as state makes this composable recompose on each navigation, so
    // the route-derived chrome below stays current.
    val navBackStackEntry = navController.currentBackStackEntryAsState().value
    // This is the route pattern of the destination, not the filled-in path, which is why detail
    // routes with arguments can be matched against their AppDestination route strings.
    val currentRoute = navBackStackEntry?.destination?.route
    // Detail routes swap the bottom bar and launcher button for the back pill and change the
    // content insets.
    val isDetailRoute = currentRoute == AppDestination.Auth.route ||
        currentRoute == AppDestination.PostDetail.route ||
        currentRoute == AppDestination.EventDetail.route ||
        currentRoute == AppDestination.ToolDetail.route
    // Drawer state survives configuration changes; the session and bootstrap flag use plain
    // remember, so they reset and the bootstrap effect runs again.
    var isDrawerOpen by rememberSaveable { mutableStateOf(false) }
    var isBootstrapping by remember { mutableStateOf(true) }
    var session by remember { mutableStateOf<AuthSession?>(null) }
    // Each publish tap increments this counter, so the launchSignal passed to the inspiration
    // screen changes even when that route is already showing.
    var inspirationLauncherSignal by rememberSaveable { mutableStateOf(0) }
    // Slots depend only on primaryDestinations, so they are built once.
    val floatingShellSlots = remember { buildFloatingShellSlots(primaryDestinations) }

    // Bootstraps the session once per repository and store instance: read the stored session,
    // verify it with the server, then save it and apply the server's UI preference.
    LaunchedEffect(apiClient, sessionStore) {
        val persistedSession = sessionStore.readSession()
        // With no stored session the app starts signed out without any network call.
        if (persistedSession == null) {
            session = null
            isBootstrapping = false
            return@LaunchedEffect
        }

        // The stored session is published before the network call; only the loading screen renders
        // while isBootstrapping is true.
        session = persistedSession
        // On success the stored session gets the fresh user, keeping the stored userId if the
        // server returns a blank id.
        val hydratedSession = runCatching {
            val user = apiClient.getCurrentUser(persistedSession.sessionToken)
            persistedSession.copy(
                userId = user.id.ifBlank { persistedSession.userId },
                user = user
            )
        }.getOrElse { error ->
            // Only a rejected session is dropped; other failures keep the stored one.
            if (
                error is NativeApiException &&
                (error.code == "UNAUTHENTICATED" || error.code == "SESSION_MISMATCH" || error.code == "USER_NOT_FOUND")
            ) {
                // Wipes the stored session for the three rejection codes, and the null result
                // signs the user out.
                sessionStore.clearSession()
                null
            } else {
                persistedSession
            }
        }

        // On a network or other failure the unchanged stored session is saved again and its cached
        // user's theme and appearance are applied, so the app stays signed in offline.
        session = hydratedSession
        if (hydratedSession != null) {
            sessionStore.saveSession(hydratedSession)
            onApplyServerUiPreference(
                hydratedSession.user.themePreference,
                hydratedSession.user.appearanceStylePreference
            )
        }
        // Cleared last, so the NavHost first composes with the settled session.
        isBootstrapping = false
    }

    val currentSession = session
    // Blank ids and tokens become null, so route screens see the same value for blank and absent.
    val currentUserId = currentSession?.userId?.takeIf { it.isNotBlank() }
    val currentSessionToken = currentSession?.sessionToken?.takeIf { it.isNotBlank() }
    // Falls back to Inspiration when findSidebarDestination returns null for the current route.
    val currentSidebarDestination = findSidebarDestination(currentRoute) ?: AppDestination.Inspiration
    // For a route whose sidebar destination is not in primaryDestinations this is null, so the
    // bottom bar gets no selected route.
    val selectedPrimaryRoute = currentSidebarDestination.route.takeIf { route ->
        primaryDestinations.any { it.route == route }
    }

    // Returning early skips the NavHost and chrome entirely; the remembered nav controller and
    // state above are kept for the next composition.
    if (isBootstrapping) {
        RalriRioBrandedLoadingScreen(
            "正在同步你的登录状态",
            modifier,
            "账号"
        )
        return
    }

    // Reserves room under the content for the floating bar: its height plus its bottom inset plus
    // 20dp; detail routes have no bar and get 0.
    val contentBottomPadding = if (isDetailRoute) {
        0.dp
    } else {
        RalriRioShellChromeSpec.bottomBarHeight + RalriRioShellChromeSpec.bottomBarBottomInset + 20.dp
    }
    // On detail routes, 56dp at the top leaves space for the back pill that floats over the
    // content.
    val contentTopInset = if (isDetailRoute) 56.dp else 0.dp

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // Content box inset for the status bar and the chrome; the pill, bar, launcher and drawer
        // are later siblings in the outer Box and draw above it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .padding(
                    top = contentTopInset,
                    bottom = contentBottomPadding
                )
        ) {
            // Inspiration is the start destination, which navigateToTopLevel pops back to.
            NavHost(
                navController = navController,
                startDestination = AppDestination.Inspiration.route,
                modifier = Modifier.fillMaxSize()
            ) {
                composable(AppDestination.Inspiration.route) {
                    inspirationScreen(
                        currentUserId = currentUserId,
                        currentSessionToken = currentSessionToken,
                        composerSession = session,
                        launchSignal = inspirationLauncherSignal,
                        navController = navController,
                        setDrawerOpen = { isDrawerOpen = it }
                    )
                }
                composable(AppDestination.Tools.route) {
                    toolsScreen(
                        currentUserId = currentUserId,
                        currentSessionToken = currentSessionToken,
                        navController = navController,
                        setDrawerOpen = { isDrawerOpen = it }
                    )
                }
                composable(AppDestination.Events.route) {
                    eventsScreen(
                        currentUserId = currentUserId,
                        currentSessionToken = currentSessionToken,
                        navController = navController
                    )
                }
                // The Me and Settings routes receive the scope, store, repository and a session
                // setter so they can change the signed-in state themselves.
                composable(AppDestination.Me.route) {
                    meScreen(
                        currentUserId = currentUserId,
                        currentSessionToken = currentSessionToken,
                        session = session,
                        uiPreference = uiPreference,
                        onThemeChange = onThemeChange,
                        onAppearanceStyleChange = onAppearanceStyleChange,
                        updateSession = { session = it },
                        navController = navController,
                        setDrawerOpen = { isDrawerOpen = it },
                        coroutineScope = coroutineScope,
                        sessionStore = sessionStore,
                        apiClient = apiClient
                    )
                }
                composable(AppDestination.Chat.route) {
                    chatScreen(
                        currentUserId = currentUserId,
                        currentSessionToken = currentSessionToken,
                        session = session,
                        navController = navController,
                        setDrawerOpen = { isDrawerOpen = it }
                    )
                }
                composable(AppDestination.Rankings.route) {
                    rankingsScreen(
                        currentUserId = currentUserId,
                        currentSessionToken = currentSessionToken,
                        navController = navController,
                        setDrawerOpen = { isDrawerOpen = it }
                    )
                }
                composable(AppDestination.Impact.route) {
                    impactScreen(
                        currentUserId = currentUserId,
                        currentSessionToken = currentSessionToken,
                        session = session,
                        navController = navController,
                        setDrawerOpen = { isDrawerOpen = it }
                    )
                }
                composable(AppDestination.MessageCenter.route) {
                    messageCenterScreen(
                        currentUserId = currentUserId,
                        currentSessionToken = currentSessionToken,
                        navController = navController,
                        setDrawerOpen = { isDrawerOpen = it }
                    )
                }
                composable(AppDestination.Feedback.route) {
                    feedbackScreen(
                        currentUserId = currentUserId,
                        currentSessionToken = currentSessionToken,
                        navController = navController,
                        setDrawerOpen = { isDrawerOpen = it }
                    )
                }
                composable(AppDestination.Settings.route) {
                    settingsScreen(
                        uiPreference = uiPreference,
                        onThemeChange = onThemeChange,
                        onAppearanceStyleChange = onAppearanceStyleChange,
                        session = session,
                        updateSession = { session = it },
                        navController = navController,
                        setDrawerOpen = { isDrawerOpen = it },
                        coroutineScope = coroutineScope,
                        sessionStore = sessionStore,
                        apiClient = apiClient
                    )
                }
                composable(AppDestination.About.route) {
                    aboutScreen()
                }
                // Auth gets the server-preference callback so a fresh sign-in can apply the
                // account's theme and appearance.
                composable(AppDestination.Auth.route) {
                    authScreen(
                        sessionStore = sessionStore,
                        onApplyServerUiPreference = onApplyServerUiPreference,
                        navController = navController,
                        updateSession = { session = it }
                    )
                }
                composable(
                    route = AppDestination.ToolDetail.route,
                    arguments = listOf(
                        navArgument("toolId") { type = NavType.StringType }
                    )
                ) {
                    // A missing argument becomes an empty tool id rather than null.
                    toolDetailScreen(it.arguments?.getString("toolId").orEmpty())
                }
                composable(
                    route = AppDestination.EventDetail.route,
                    arguments = listOf(
                        navArgument("eventId") { type = NavType.StringType }
                    )
                ) {
                    eventDetailScreen(
                        eventId = it.arguments?.getString("eventId").orEmpty(),
                        currentUserId = currentUserId,
                        currentSessionToken = currentSessionToken,
                        navController = navController,
                        setDrawerOpen = { isDrawerOpen = it }
                    )
                }
                composable(
                    route = AppDestination.PostDetail.route,
                    arguments = listOf(
                        navArgument("postId") { type = NavType.StringType }
                    )
                ) {
                    postDetailScreen(
                        postId = it.arguments?.getString("postId").orEmpty(),
                        currentUserId = currentUserId,
                        currentSessionToken = currentSessionToken,
                        navController = navController,
                        setDrawerOpen = { isDrawerOpen = it }
                    )
                }
            }
        }

        // Back pill drawn over detail routes; it calls navigateUp on the shared controller.
        if (isDetailRoute) {
            // The outer padding acts as margin, clipping to a 999dp radius gives a capsule, and
            // clickable comes after clip so the ripple follows that shape; the inner padding after
            // clickable enlarges the touch area.
            Row(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .statusBarsPadding()
                    .padding(start = 16.dp, top = 12.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.96f))
                    .clickable { navController.navigateUp() }
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "返回",
                    tint = MaterialTheme.colorScheme.onSurface
                )
                Text(
                    text = "返回",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        } else {
            // The bottom bar highlights selectedPrimaryRoute and sends destination taps through
            // navigateToTopLevel, so tab switches keep per-tab state.
            FloatingBottomBar(
                currentDestinationRoute = selectedPrimaryRoute,
                slots = floatingShellSlots,
                onDestinationClick = { destination ->
                    navigateToTopLevel(navController, destination)
                },
                onPrimaryActionClick = {
                    openPublishEntry(
                        currentSession = session,
                        navController = navController,
                        closeDrawer = { isDrawerOpen = false },
                        requestInspirationLaunch = { inspirationLauncherSignal++ }
                    )
                },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(
                        start = RalriRioShellChromeSpec.bottomBarHorizontalPadding,
                        end = RalriRioShellChromeSpec.bottomBarHorizontalPadding,
                        bottom = RalriRioShellChromeSpec.bottomBarBottomInset
                    )
            )

            // Launcher button that only opens the drawer.
            SidebarLauncherFab(
                onClick = { isDrawerOpen = true },
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .navigationBarsPadding()
                    .padding(
                        end = RalriRioShellChromeSpec.launcherEndInset,
                        bottom = RalriRioShellChromeSpec.launcherBottomInset
                    )
            )
        }

        // The drawer is composed on every route, detail ones included, and after the content so it
        // draws on top; a destination tap closes it before navigating.
        MobileSidebarDrawer(
            isOpen = isDrawerOpen,
            currentDestination = currentSidebarDestination,
            onDismissRequest = { isDrawerOpen = false },
            onDestinationClick = { destination ->
                isDrawerOpen = false
                navigateToTopLevel(navController, destination)
            },
            onPrimaryActionClick = {
                openPublishEntry(
                    currentSession = session,
                    navController = navController,
                    closeDrawer = { isDrawerOpen = false },
                    requestInspirationLaunch = { inspirationLauncherSignal++ }
                )
            },
            currentUserName = currentSession?.user?.name,
            currentUserLevel = currentSession?.user?.level,
            currentUserCredits = currentSession?.user?.credits,
            currentUserExp = currentSession?.user?.exp,
            currentUserRole = currentSession?.user?.role,
            onOpenAuth = if (currentSession == null) {
                { navigateToAuth(navController) { isDrawerOpen = false } }
            } else {
                // Auth entry is passed only while signed out.
                null
            },
            onOpenAdminPanel = if (currentSession?.user?.role == "admin" || currentSession?.user?.role == "super_admin") {
                { openAdminPanel(uriHandler, session) { isDrawerOpen = false } }
            } else {
                // Admin entry is passed only for admin and super_admin roles; openAdminPanel
                // checks the role again itself.
                null
            },
            onLogout = if (currentSession != null) {
                {
                    logoutCurrentSession(
                        session = session,
                        scope = coroutineScope,
                        sessionStore = sessionStore,
                        apiClient = apiClient,
                        navController = navController,
                        closeDrawer = { isDrawerOpen = false },
                        clearSession = { session = null }
                    )
                }
            } else {
                // Logout is passed only while a session exists.
                null
            }
        )
    }
}

/**
 * Closes the drawer, then opens Auth; launchSingleTop stops a second Auth entry from stacking when
 * Auth is already on top.
 */
internal fun navigateToAuth(navController: NavHostController, closeDrawer: () -> Unit) {
    closeDrawer()
    navController.navigate(AppDestination.Auth.route) {
        launchSingleTop = true
    }
}

/**
 * Tab-style navigation: pops back to the start destination while saving the popped entries' state,
 * then restores any state saved for the target. For example, Inspiration then Tools then Me leaves
 * the stack as Inspiration, Me, and going back to Tools restores its saved state.
 */
internal fun navigateToTopLevel(navController: NavHostController, destination: AppDestination) {
    navController.navigate(destination.route) {
        popUpTo(navController.graph.findStartDestination().id) {
            saveState = true
        }
        launchSingleTop = true
        restoreState = true
    }
}

/** The drawer-state form the navigate-to-auth adapters (NavigateToAuthFromChat, ...) call. */
internal fun navigateToAuth(navController: NavHostController, isDrawerOpen: MutableState<Boolean>) =
    navigateToAuth(navController) { isDrawerOpen.value = false }

/** The state-holder form LogoutCurrentSessionCallback calls. */
internal fun logoutCurrentSession(
    scope: CoroutineScope,
    currentSession: MutableState<AuthSession?>,
    sessionStore: SessionStore,
    isDrawerOpen: MutableState<Boolean>,
    authRepository: AuthRepository,
    navController: NavHostController
) = logoutCurrentSession(currentSession.value, scope, sessionStore, authRepository, navController, { isDrawerOpen.value = false }) {
    // The session value is read once when the adapter is called; this lambda then clears the same
    // holder after logout.
    currentSession.value = null
}

/**
 * Signs out. With no session it clears the store and the state synchronously, without closing the
 * drawer or navigating; otherwise the drawer closes at once and the rest runs in the given scope.
 */
internal fun logoutCurrentSession(
    session: AuthSession?,
    scope: CoroutineScope,
    sessionStore: SessionStore,
    apiClient: AuthRepository,
    navController: NavHostController,
    closeDrawer: () -> Unit,
    clearSession: () -> Unit
) {
    if (session == null) {
        sessionStore.clearSession()
        clearSession()
        return
    }
    closeDrawer()
    scope.launch {
        // Errors from the server logout are swallowed, so the local sign-out below happens whether
        // or not the call succeeds.
        runCatching {
            apiClient.logout(session.sessionToken, session.userId)
        }
        // Local state is cleared only after the server call returns or fails, so the UI stays
        // signed in during the request.
        sessionStore.clearSession()
        clearSession()
        // Lands on Me through top-level navigation after signing out.
        navigateToTopLevel(navController, AppDestination.Me)
    }
}

/**
 * Shared by the bottom bar and the drawer: signed-out users go to Auth; otherwise the launch
 * counter is bumped and Inspiration is shown.
 */
private fun openPublishEntry(
    currentSession: AuthSession?,
    navController: NavHostController,
    closeDrawer: () -> Unit,
    requestInspirationLaunch: () -> Unit
) {
    closeDrawer()
    if (currentSession == null) {
        navigateToAuth(navController, closeDrawer)
        return
    }
    // The counter changes before navigation, so the inspiration route sees the new signal when it
    // composes.
    requestInspirationLaunch()
    navigateToTopLevel(navController, AppDestination.Inspiration)
}

private fun openAdminPanel(
    uriHandler: UriHandler,
    session: AuthSession?,
    closeDrawer: () -> Unit
) {
    // Does nothing, not even closing the drawer, for a null session or any other role.
    if (session?.user?.role != "admin" && session?.user?.role != "super_admin") {
        return
    }
    closeDrawer()
    // Opens the fixed admin address through the platform URI handler, outside the nav graph.
    uriHandler.openUri("https://www.app.example/admin")
}

@Composable
internal fun toolsScreen(
    currentUserId: String?,
    currentSessionToken: String?,
    navController: NavHostController,
    setDrawerOpen: (Boolean) -> Unit
) {
    // Opening a tool is a plain navigate with no singleTop, so each tap pushes a new detail entry
    // onto the stack.
    ToolsRoute(
        currentUserId = currentUserId,
        currentSessionToken = currentSessionToken,
        onOpenTool = { toolId -> navController.navigate(AppDestination.ToolDetail.createRoute(toolId)) },
        onNavigateToAuth = { navigateToAuth(navController) { setDrawerOpen(false) } }
    )
}

/** The shell draws the back pill over detail routes, so the tool detail needs only its id. */
@Composable
internal fun toolDetailScreen(toolId: String) {
    ToolDetailRoute(toolId = toolId)
}

@Composable
internal fun eventDetailScreen(
    eventId: String,
    currentUserId: String?,
    currentSessionToken: String?,
    navController: NavHostController,
    setDrawerOpen: (Boolean) -> Unit
) {
    // Auth requests from event detail close the drawer and open Auth on the shared controller.
    EventDetailRoute(
        eventId = eventId,
        currentUserId = currentUserId,
        currentSessionToken = currentSessionToken,
        onRequireAuth = { navigateToAuth(navController) { setDrawerOpen(false) } }
    )
}

@Composable
internal fun postDetailScreen(
    postId: String,
    currentUserId: String?,
    currentSessionToken: String?,
    navController: NavHostController,
    setDrawerOpen: (Boolean) -> Unit
) {
    // Post detail passes its auth request through the same drawer-closing navigateToAuth.
    PostDetailRoute(
        postId = postId,
        currentUserId = currentUserId,
        currentSessionToken = currentSessionToken,
        onOpenAuth = { navigateToAuth(navController) { setDrawerOpen(false) } }
    )
}
