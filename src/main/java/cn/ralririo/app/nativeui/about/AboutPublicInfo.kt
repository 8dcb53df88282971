package cn.ralririo.app.nativeui.about

/**
 * One labelled row of the public info card.
 */
data class AboutPublicInfo(
    val label: String,
    val value: String,
)
