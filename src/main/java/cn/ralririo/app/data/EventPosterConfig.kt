/*
 * Holds a poster's aspect ratio and its five text fields, as built by optPosterConfig.
 */
package cn.ralririo.app.data

data class EventPosterConfig(
    val aspectRatio: String,
    val headline: String,
    val subheadline: String,
    val body: String,
    val ctaLabel: String,
    val footerNote: String,
)
