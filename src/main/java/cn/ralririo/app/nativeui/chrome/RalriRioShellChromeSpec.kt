/*
 * Fixed dimensions shared by the shell chrome for the bottom bar, the round launcher button and
 * the drawer. SidebarLauncherFab takes its tap area from launcherSize.
 */
package cn.ralririo.app.nativeui.chrome

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object RalriRioShellChromeSpec {
    val bottomBarHeight: Dp = 76.dp
    val bottomBarHorizontalPadding: Dp = 12.dp
    val bottomBarBottomInset: Dp = 4.dp
    val bottomBarInternalPadding: Dp = 8.dp
    val bottomItemCornerRadius: Dp = 18.dp

    val launcherSize: Dp = 56.dp
    val launcherEndInset: Dp = 16.dp
    val launcherBottomInset: Dp = 92.dp

    val drawerMaxWidth: Dp = 352.dp
    val drawerCornerRadius: Dp = 32.dp
    val drawerHorizontalPadding: Dp = 16.dp
    val drawerVerticalPadding: Dp = 16.dp
}
