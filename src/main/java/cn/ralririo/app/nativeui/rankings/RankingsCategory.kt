/*
 * Lists the three ranking tabs. Each pairs a lowercase key with a Chinese label and description.
 */
package cn.ralririo.app.nativeui.rankings

/**
 * buildHeroCopy switches on these constants, so a new one needs a branch there.
 */
enum class RankingsCategory(val key: String, val label: String, val description: String) {
    Creators(
        key = "creators",
        label = "创作者榜",
        description = "关注持续输出教程、工具和案例的创作者。"
    ),
    Events(
        key = "events",
        label = "活动榜",
        description = "查看近期活动中的冲榜节奏和作品热度。"
    ),
    Impact(
        key = "impact",
        label = "影响力榜",
        description = "对齐站内成长、协作和长期贡献的综合表现。"
    )
}
