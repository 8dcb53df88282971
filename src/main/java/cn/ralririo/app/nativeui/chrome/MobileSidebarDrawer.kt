/*
 * Draws a modal navigation drawer that fades and slides in from the left over a dimmed full-screen
 * scrim. It shows a close header, sections of destination rows and a user card. The back key, the
 * scrim and the header's close button all report through the same onDismissRequest callback; the
 * drawer never closes itself, so the caller must flip isOpen to false. Level and experience are
 * turned into progress numbers once, before the content lambda is built, using a fixed table of
 * level thresholds. Role strings pick which admin label the content shows.
 */
package cn.ralririo.app.nativeui.chrome

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.ralririo.app.nativeui.AppDestination
import cn.ralririo.app.nativeui.theme.RalriRioThemeState
import kotlin.math.max
import kotlin.math.roundToInt

@Composable
fun MobileSidebarDrawer(
    isOpen: Boolean,
    currentDestination: AppDestination,
    onDismissRequest: () -> Unit,
    onDestinationClick: (AppDestination) -> Unit,
    onPrimaryActionClick: (() -> Unit)? = null,
    currentUserName: String? = null,
    currentUserLevel: Int? = null,
    currentUserCredits: Int? = null,
    currentUserExp: Int? = null,
    currentUserRole: String? = null,
    onOpenAuth: (() -> Unit)? = null,
    onOpenAdminPanel: (() -> Unit)? = null,
    onLogout: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // The back handler exists only while the drawer is open, so a back press with the drawer
    // closed reaches the next handler instead of being swallowed.
    if (isOpen) {
        BackHandler(onBack = onDismissRequest)
    }

    // The slide offset is a twentieth of the full width, so on a 400 px wide screen the sheet
    // starts 20 px to the left; the motion comes mostly from the fade.
    AnimatedVisibility(
        visible = isOpen,
        modifier = modifier.fillMaxSize(),
        enter = fadeIn() + slideInHorizontally(initialOffsetX = { -it / 20 }),
        exit = fadeOut() + slideOutHorizontally(targetOffsetX = { -it / 20 }),
    ) {
        val chromeStyle = RalriRioThemeState.chromeStyle
        // The source is remembered so it survives recomposition; with indication set to null
        // below, taps on the scrim show no ripple.
        val scrimInteractionSource = remember { MutableInteractionSource() }
        val drawerScrollState = rememberScrollState()
        // With no level given, the card shows level 1.
        val resolvedLevel = normalizeDrawerLevel(currentUserLevel)
        // Progress exists only when experience is supplied; without it the card hides the bar but
        // still shows the level line.
        val levelProgress = currentUserExp?.let { exp ->
            buildDrawerLevelProgress(exp = exp, level = resolvedLevel)
        }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Drawn first, so the sheet below sits on top of it; a tap anywhere on the visible
            // scrim asks to dismiss.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.22f))
                    .clickable(
                        interactionSource = scrimInteractionSource,
                        indication = null,
                        onClick = onDismissRequest,
                    ),
            )

            // fillMaxWidth fixes the width at 82 percent, wrapContentWidth relaxes the minimum so
            // widthIn can cap it, and the narrower sheet stays pinned to the start edge. Only the
            // end corners are rounded, because the start edge meets the screen edge.
            Surface(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(0.82f)
                    .wrapContentWidth(Alignment.Start)
                    .widthIn(max = RalriRioShellChromeSpec.drawerMaxWidth),
                shape = RoundedCornerShape(
                    topEnd = RalriRioShellChromeSpec.drawerCornerRadius,
                    bottomEnd = RalriRioShellChromeSpec.drawerCornerRadius,
                ),
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 0.dp,
                shadowElevation = chromeStyle.drawerShadowElevation,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.78f)),
            ) {
                // The value returned by this call is invoked at once through the trailing
                // parentheses.
                MobileSidebarDrawerContent(
                    onDismissRequest = onDismissRequest,
                    drawerScrollState = drawerScrollState,
                    currentUserName = currentUserName,
                    onOpenAuth = onOpenAuth,
                    onDestinationClick = onDestinationClick,
                    currentDestination = currentDestination,
                    onPrimaryActionClick = onPrimaryActionClick,
                    chromeStyle = chromeStyle,
                    onOpenAdminPanel = onOpenAdminPanel,
                    currentUserRole = currentUserRole,
                    levelProgress = levelProgress,
                    onLogout = onLogout,
                    currentUserCredits = currentUserCredits,
                    resolvedLevel = resolvedLevel,
                )()
            }
        }
    }
}

/**
 * Turns experience into a bar ratio, a whole percent and the experience still needed, measured
 * inside the window of the given level. The level comes from the caller and is not derived from
 * experience, so high experience at a low level simply fills the bar.
 */
private fun buildDrawerLevelProgress(exp: Int, level: Int): DrawerLevelProgress {
    val safeLevel = normalizeDrawerLevel(level)
    val safeExp = exp.coerceAtLeast(0)
    // Levels 1 to 4 start at 0, 30, 150 and 500; level 5 starts at 1200, which is also the last
    // "next" value, so level 5 has no window.
    val currentLevelStart = when (safeLevel) {
        1 -> 0
        2 -> 30
        3 -> 150
        4 -> 500
        else -> 1200
    }
    val nextLevelStart = when (safeLevel) {
        1 -> 30
        2 -> 150
        3 -> 500
        4 -> 1200
        else -> 1200
    }
    // Level 5 always shows a full bar.
    val progressRatio = if (safeLevel >= 5) {
        1f
    } else {
        // The max keeps the divisor at least 1. Negative progress is lifted to 0 and the ratio is
        // clamped, so experience 1000 at level 2 gives 970/120, clamped to 1.
        val levelWindow = max(1, nextLevelStart - currentLevelStart)
        val progressed = (safeExp - currentLevelStart).coerceAtLeast(0)
        (progressed.toFloat() / levelWindow.toFloat()).coerceIn(0f, 1f)
    }
    // Passes the ratio, the rounded percent and the remaining experience in that order. Example:
    // exp 90 at level 2 gives window 120, progress 60, ratio 0.5, 50 percent and 60 remaining; exp
    // 100 at level 3 gives ratio 0, 0 percent and 400 remaining.
    return DrawerLevelProgress(
        progressRatio,
        (progressRatio * 100f).roundToInt().coerceIn(0, 100),
        if (safeLevel >= 5) 0 else (nextLevelStart - safeExp).coerceAtLeast(0),
    )
}

/**
 * Null maps to 1 and anything outside 1 to 5 is clamped, so 0 becomes 1 and 9 becomes 5.
 */
private fun normalizeDrawerLevel(level: Int?): Int {
    return (level ?: 1).coerceIn(1, 5)
}

/**
 * Normalizes first, so any out-of-range level still gets a title; 5 and above share the last one.
 */
internal fun drawerLevelTitle(level: Int): String {
    return when (normalizeDrawerLevel(level)) {
        1 -> "新手"
        2 -> "已读"
        3 -> "活跃"
        4 -> "可信"
        else -> "核心"
    }
}

/**
 * Exact, case-sensitive match on two strings; null or any other value is not an admin role.
 */
internal fun isDrawerAdminRole(role: String?): Boolean {
    return role == "admin" || role == "super_admin"
}

/**
 * Only "super_admin" gets the first label; every other value, including null or a non-admin role,
 * gets the second, so callers should check isDrawerAdminRole first.
 */
internal fun drawerAdminLabel(role: String?): String {
    return if (role == "super_admin") "超级管理面板" else "内容管理面板"
}

/**
 * Holds only a close button, pushed to the end of the row; tapping it calls the same dismiss
 * callback as the scrim and back key.
 */
@Composable
internal fun DrawerHeader(onDismissRequest: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(18.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable(onClick = onDismissRequest)
                .padding(10.dp),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Rounded.Close,
                contentDescription = "关闭侧边导航",
                tint = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}

/**
 * Lists one row per destination under a title, in list order; an empty list leaves just the
 * heading.
 */
@Composable
internal fun SidebarSection(
    title: String,
    subtitle: String,
    destinations: List<AppDestination>,
    currentDestination: AppDestination,
    onDestinationClick: (AppDestination) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 4.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
            )
            // A blank subtitle adds no row.
            if (subtitle.isNotBlank()) {
                Text(
                    text = subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        // Selection compares routes, so a destination counts as current when its route matches,
        // even if it is a different instance.
        destinations.forEach { destination ->
            SidebarDestinationItem(
                destination = destination,
                selected = currentDestination.route == destination.route,
                onClick = { onDestinationClick(destination) },
            )
        }
    }
}

@Composable
internal fun SidebarDestinationItem(
    destination: AppDestination,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Selected rows get a tinted background and primary-colored icon and label; the description
    // keeps the muted color either way.
    val itemBackground = if (selected) MaterialTheme.colorScheme.surfaceVariant else Color.Transparent
    val itemColor = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(itemBackground)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = destination.icon,
            contentDescription = destination.label,
            tint = itemColor,
        )

        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                text = destination.label,
                color = itemColor,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = destination.description,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * The drawer's user card: the name, level title, progress, credits and a logout action when signed
 * in; a sign-in prompt otherwise (the surrounding card handles the tap).
 */
@Composable
internal fun drawerMobileUserCard(
    currentUserName: String?,
    onOpenAuth: (() -> Unit)?,
    levelProgress: DrawerLevelProgress?,
    onLogout: (() -> Unit)?,
    currentUserCredits: Int?,
    resolvedLevel: Int,
) {
    // Everything is stacked in one padded column with 6 dp gaps.
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // A blank name counts as signed out, the same as null; orEmpty only satisfies the nullable
        // type, since signedIn already rules out null.
        val signedIn = !currentUserName.isNullOrBlank()
        Text(
            text = if (signedIn) currentUserName.orEmpty() else "登录",
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.titleMedium,
        )
        if (!signedIn) {
            // The hint depends only on whether a sign-in callback exists, not on whether the card
            // is tappable.
            Text(
                text = if (onOpenAuth != null) "登录后同步等级、积分和个人内容" else "当前为游客模式",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            // The credits segment is dropped when credits are null, so level 3 with 42 credits
            // reads "Lv.3 活跃 · 积分 42" and with null credits "Lv.3 活跃".
            Text(
                text = "Lv.$resolvedLevel ${drawerLevelTitle(resolvedLevel)}" +
                    (currentUserCredits?.let { " · 积分 $it" } ?: ""),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // The bar and its caption appear only when experience was supplied; at level 5 the
            // caption reads 100 percent with 0 remaining.
            if (levelProgress != null) {
                LinearProgressIndicator(
                    progress = { levelProgress.progressRatio },
                    modifier = Modifier.fillMaxWidth(),
                )
                Text(
                    text = "${levelProgress.progressPercent}% · 距下一级还差 ${levelProgress.remainingExp} 经验",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Without a logout callback the card offers no way to sign out.
            if (onLogout != null) {
                Text(
                    text = "退出登录",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .clickable(onClick = onLogout)
                        .padding(vertical = 4.dp),
                )
            }
        }
    }
}
