/*
 * Lists the selectable themes, each with a storage key that fromStorageValue maps back to its
 * entry, plus a Chinese display name and description.
 */
package cn.ralririo.app.nativeui.theme

enum class RalriRioThemeId(
    val storageValue: String,
    val displayName: String,
    val description: String,
) {
    /**
     * Display names don't follow the constant names: Light shows 杂志模式 while Magazine shows 白天模式.
     */
    Light(
        storageValue = "light",
        displayName = "杂志模式",
        description = "经典暖灰纸感，低饱和陶土色",
    ),
    Dark(
        storageValue = "dark",
        displayName = "夜晚模式",
        description = "经典深灰卡片层次，低饱和烟粉棕",
    ),
    Magazine(
        storageValue = "magazine",
        displayName = "白天模式",
        description = "印刷风格，优雅排版",
    ),
    Warm(
        storageValue = "warm",
        displayName = "温暖模式",
        description = "2025 趋势色，Mocha Mousse",
    ),
    Ocean(
        storageValue = "ocean",
        displayName = "海洋模式",
        description = "Serene Blues and Greens",
    ),
    Earth(
        storageValue = "earth",
        displayName = "大地模式",
        description = "有机设计，自然色调",
    ),
    Sunset(
        storageValue = "sunset",
        displayName = "日落模式",
        description = "温暖活力，珊瑚色系",
    ),
    /**
     * The two classic keys are hyphenated, so stored text must read "classic-light" or
     * "classic-dark" exactly.
     */
    ClassicLight(
        storageValue = "classic-light",
        displayName = "经典浅色",
        description = "沿用经典暖灰纸感的老版浅色方案",
    ),
    ClassicDark(
        storageValue = "classic-dark",
        displayName = "经典深色",
        description = "沿用经典夜间卡片层次的老版深色方案",
    );

    companion object {
        /**
         * Scans entries in order, so a null, unknown or differently cased key yields null rather
         * than a default theme.
         */
        fun fromStorageValue(rawValue: String?): RalriRioThemeId? =
            entries.firstOrNull { theme -> theme.storageValue == rawValue }
    }
}
