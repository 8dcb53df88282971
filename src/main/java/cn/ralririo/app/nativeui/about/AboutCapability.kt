/*
 * Holds one capability group: a title and its list of text items.
 */
package cn.ralririo.app.nativeui.about

data class AboutCapability(
    val title: String,
    val items: List<String>,
)
