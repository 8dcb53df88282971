/*
 * Holds the version section: a title, a summary line and bullet items.
 */
package cn.ralririo.app.nativeui.about

data class AboutVersionBlock(
    val title: String,
    val summary: String,
    val items: List<String>,
)
