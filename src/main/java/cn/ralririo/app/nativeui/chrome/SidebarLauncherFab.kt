/*
 * Draws the round launcher button that opens the sidebar navigation: a nearly opaque circular
 * surface with an outline and a menu icon, which calls onClick when tapped. The shadow depth comes
 * from the chrome style held in RalriRioThemeState, while surface, outline and icon colours come
 * from the Material colour scheme.
 */
package cn.ralririo.app.nativeui.chrome

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.ralririo.app.nativeui.theme.RalriRioThemeState

@Composable
fun SidebarLauncherFab(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read once for each composition, and only its fabShadowElevation is used, for the surface's
    // shadow.
    val chromeStyle = RalriRioThemeState.chromeStyle

    // Size comes before clickable, so the tap area is exactly launcherSize. The caller's modifier
    // applies first. A menu icon tells what the round button opens.
    Surface(
        modifier = modifier
            .size(RalriRioShellChromeSpec.launcherSize)
            .clickable(onClick = onClick),
        shape = CircleShape,
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.96f),
        tonalElevation = 0.dp,
        shadowElevation = chromeStyle.fabShadowElevation,
        border = BorderStroke(
            1.dp,
            MaterialTheme.colorScheme.outline.copy(alpha = 0.8f),
        ),
    ) {
        // With 16dp of padding on every side of the 56dp circle, 24dp is left for the icon. The
        // description is what accessibility services read out for the button.
        Icon(
            imageVector = Icons.Rounded.Menu,
            contentDescription = "打开侧边导航",
            modifier = Modifier.padding(16.dp),
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
}
