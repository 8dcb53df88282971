/*
 * Fixed layout values for detail-screen gallery images, which are scaled to fit within a height of
 * 180 to 520 dp.
 */
package cn.ralririo.app.nativeui.detail

import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

internal object RalriRioPostDetailMediaSpec {
    const val galleryImagesUseBoundedHeight = true

    val galleryContentScale = ContentScale.Fit

    val galleryMinHeight = 180.dp

    val galleryMaxHeight = 520.dp
}
