package cn.ralririo.app.nativeui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import cn.ralririo.app.nativeui.about.AboutRoute

/**
 * The About destination; the stored lambda below holds the same content.
 */
@Composable
internal fun aboutScreen() {
    AboutRoute()
}

/**
 * One stored lambda serves as the About screen's content on every visit.
 */
object AboutDestinationContent {
    // Navigation destination content for the about screen
    internal val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AboutRoute()
    }
}
