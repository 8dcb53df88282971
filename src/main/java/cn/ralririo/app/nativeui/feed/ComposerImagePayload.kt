/*
 * Holds one composer image as a file name and a data URL.
 */
package cn.ralririo.app.nativeui.feed

data class ComposerImagePayload(
    val fileName: String,
    val dataUrl: String,
)
