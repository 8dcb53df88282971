/*
 * Lists the two appearance styles, each with a stored key plus a Chinese name and description for
 * display.
 */
package cn.ralririo.app.nativeui.theme

enum class RalriRioAppearanceStyle(
    val storageValue: String,
    val displayName: String,
    val description: String,
) {
    Dimensional(
        storageValue = "dimensional",
        displayName = "立体",
        description = "强调层次感与卡片起伏的视觉风格",
    ),
    Flat(
        storageValue = "flat",
        displayName = "扁平",
        description = "压低阴影，更接近平面杂志排版",
    );

    companion object {
        /**
         * The match on storageValue is exact and case-sensitive, and null or unknown input returns
         * null.
         */
        fun fromStorageValue(rawValue: String?): RalriRioAppearanceStyle? =
            entries.firstOrNull { style -> style.storageValue == rawValue }
    }
}
