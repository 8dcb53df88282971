/*
 * Holds one document entry: a display label and its root-relative page path.
 */
package cn.ralririo.app.nativeui.about

data class AboutDocument(
    val label: String,
    val path: String,
)
