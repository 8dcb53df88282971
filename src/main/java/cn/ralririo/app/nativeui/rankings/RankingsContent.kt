/*
 * Produces the header title, body and summary chips for the active ranking tab from counts and
 * event state the caller supplies. Every parameter except the category has a default, so each
 * caller passes only what its tab reads.
 */
package cn.ralririo.app.nativeui.rankings

import cn.ralririo.app.data.CommunityEvent

const val OPENCLAW_HUNT_EVENT_ID = "official-openclaw-hunt-season-1"

fun buildHeroCopy(
    activeCategory: RankingsCategory,
    creatorEntryCount: Int = 0,
    creatorTotalUsers: Int = 0,
    events: List<CommunityEvent> = emptyList(),
    selectedEvent: CommunityEvent? = null,
    isEventLoading: Boolean = false,
    eventEntryCount: Int = 0,
    isGuest: Boolean = true,
    impactEntryCount: Int = 0,
    impactTotalUsers: Int = 0,
    myImpactRank: Int? = null
): RankingsHeroCopy = when (activeCategory) {
    // A non-positive total-user count swaps the second chip for a live-refresh notice.
    RankingsCategory.Creators -> RankingsHeroCopy(
        title = "创作者榜",
        body = "当前以抓虾实战榜代替创作者热榜，优先看谁在站内持续拿到结果。",
        summaryChips = listOf(
            "$creatorEntryCount 位创作者",
            if (creatorTotalUsers > 0) "总猎手 $creatorTotalUsers" else "榜单实时刷新",
            "抓虾实战优先",
        )
    )

    // Without a selected event, the title, body and third chip fall back to generic text; a blank
    // reward shows the event type instead.
    RankingsCategory.Events -> RankingsHeroCopy(
        title = selectedEvent?.title ?: "活动榜",
        body = selectedEvent?.let { "${it.reward.ifBlank { it.type }} · ${it.description.ifBlank { "同步当前活动的实时榜单表现。" }}" } ?: "选择一个有榜单的活动，查看当前冲榜节奏。",
        summaryChips = listOf(
            "${events.size} 场活动",
            if (isEventLoading) "榜单同步中" else "$eventEntryCount 位上榜者",
            selectedEvent?.participants?.takeIf { it > 0 }?.let { "$it 人参与" } ?: "活动实时刷新"
        )
    )

    RankingsCategory.Impact -> RankingsHeroCopy(
        title = "影响力榜",
        body = if (isGuest) "登录后查看你的排名和完整影响力榜。" else "影响力榜会综合签到、任务完成、内容输出和协作参与，不只看点赞。",
        summaryChips = if (isGuest) {
            listOf(
                "登录后解锁",
                "签到/任务/协作",
                "查看个人排名"
            )
        } else {
            // Signed-in users get two chips, plus a third only when myImpactRank is set, e.g. 5
            // adds 我的排名 #5.
            buildList {
                add("$impactEntryCount 位创作者")
                add(if (impactTotalUsers > 0) "总用户 $impactTotalUsers" else "榜单实时刷新")
                myImpactRank?.let { add("我的排名 #$it") }
            }
        }
    )
}
