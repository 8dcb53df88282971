/*
 * Turns three remote leaderboards into display rows and keeps them in one observable
 * RankingsUiState. refresh fetches the creator board, the event list and, for signed-in users, the
 * impact board side by side. It merges their results and errors into one state copy, then picks an
 * event and starts loadEventLeaderboard for it. selectEvent switches the event and reloads only
 * that board. Every write replaces uiState with a copy, so each step builds on the latest state
 * rather than a captured one.
 */
package cn.ralririo.app.nativeui.rankings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import cn.ralririo.app.data.CommunityEvent
import cn.ralririo.app.data.EventLeaderboardEntry
import cn.ralririo.app.data.EventRepository
import cn.ralririo.app.data.InfluenceLeaderboardSnapshot
import cn.ralririo.app.data.InfluenceRepository
import cn.ralririo.app.data.NativeApiException
import cn.ralririo.app.data.OpenClawHuntLeaderboard
import cn.ralririo.app.data.RankingsRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * Maps each hunt item to one row and keeps the server's rank. Success, attempt and failure counts
 * become fixed-label text, and hunter credits become the score.
 */
private fun buildCreatorEntries(board: OpenClawHuntLeaderboard): List<RankingEntry> {
    return board.leaderboard.map { item ->
        RankingEntry(
            rank = item.rank,
            title = item.userName,
            subtitle = "抓虾成功 ${item.successCount} 次，尝试 ${item.attemptsCount} 次",
            scoreLabel = "猎手积分",
            scoreValue = item.hunterCredits.toString(),
            momentum = "失败 ${item.failedCount} 次",
            avatarUrl = item.userAvatar,
            badge = "抓虾实战",
        )
    }
}

private fun buildImpactEntries(board: InfluenceLeaderboardSnapshot): List<RankingEntry> {
    return board.leaderboard.map { item ->
        val badge = if (item.isVerified) "已认证" else null
        RankingEntry(
            rank = item.rank,
            title = item.name,
            subtitle = "Lv.${item.level} · ${if (item.isVerified) "已认证创作者" else "创作者"}",
            scoreLabel = "影响力值",
            scoreValue = item.credits.toString(),
            momentum = "总榜前 ${item.rank} 名",
            avatarUrl = item.avatar,
            badge = badge,
        )
    }
}

/**
 * event may be null when the id is missing from the loaded list, and then the subtitle falls back
 * to a generic label.
 */
private fun buildEventEntries(
    event: CommunityEvent?,
    leaderboard: List<EventLeaderboardEntry>,
): List<RankingEntry> {
    // The subtitle joins the title with the reward, or with the type when the reward is blank.
    // Momentum shows the participant count only above zero, so an event with 0 participants gets
    // the in-progress label.
    return leaderboard.map { entry ->
        RankingEntry(
            rank = entry.rank,
            title = entry.userName,
            subtitle = event?.title?.let { title ->
                "$title · ${event.reward.ifBlank { event.type }}"
            } ?: "活动榜单",
            scoreLabel = "榜单得分",
            scoreValue = entry.score.toString(),
            momentum = event?.participants?.takeIf { it > 0 }?.let { "$it 人参与" } ?: "活动进行中",
            avatarUrl = entry.userAvatar,
        )
    }
}

/**
 * Always returns text: when the exception's message is null, the given fallback is used for
 * NativeApiException and other errors alike.
 */
private fun Throwable.asRankingsMessage(fallback: String): String {
    return when (this) {
        is NativeApiException -> message
        else -> message ?: fallback
    } ?: fallback
}

class RankingsViewModel(
    currentUserId: String? = null,
    currentSessionToken: String? = null,
    private val rankingsRepository: RankingsRepository = RankingsRepository.shared,
    private val influenceRepository: InfluenceRepository = InfluenceRepository.shared,
    private val eventRepository: EventRepository = EventRepository.shared,
) : ViewModel() {
    /**
     * Blank ids and tokens count as absent, so an empty string acts like null when deciding guest
     * mode and whether to fetch impact data.
     */
    private val resolvedUserId = currentUserId?.takeIf { it.isNotBlank() }
    private val resolvedSessionToken = currentSessionToken?.takeIf { it.isNotBlank() }

    /**
     * Compose-observable state that only this class can write.
     */
    var uiState by mutableStateOf(
        RankingsUiState(
            currentUserId = resolvedUserId,
            currentSessionToken = resolvedSessionToken,
            isGuest = resolvedUserId == null || resolvedSessionToken == null,
        ),
    )
        private set

    /**
     * Loading starts as soon as the view model is created, which matches the initial isLoading of
     * true.
     */
    init {
        refresh()
    }

    /**
     * Only switches the visible tab; nothing is fetched.
     */
    fun selectCategory(category: RankingsCategory) {
        uiState = uiState.copy(activeCategory = category)
    }

    fun selectEvent(eventId: String) {
        // Ignores blank ids and the already selected event, so a repeated tap does not restart the
        // request.
        if (eventId.isBlank() || eventId == uiState.selectedEventId) {
            return
        }
        // Clears the old rows and any error before loading, so the previous event's board
        // disappears at once.
        uiState =
            uiState.copy(
                selectedEventId = eventId,
                eventEntries = emptyList(),
                isEventLoading = true,
                errorMessage = null,
            )
        loadEventLeaderboard(eventId)
    }

    fun refresh() {
        viewModelScope.launch {
            // Separates a first load from a refresh. With nothing loaded, isLoading is set;
            // otherwise isRefreshing is set and the existing rows stay visible.
            val hasContent =
                uiState.creatorEntries.isNotEmpty() ||
                    uiState.events.isNotEmpty() ||
                    uiState.impactEntries.isNotEmpty()
            uiState =
                uiState.copy(
                    isLoading = !hasContent,
                    isRefreshing = hasContent,
                    errorMessage = null,
                )
            val (creatorsResult, eventsResult, impactResult) =
                supervisorScope {
                    val creatorsDeferred =
                        async {
                            runCatching { rankingsRepository.getOpenClawHuntLeaderboard(limit = 10) }
                        }
                    val eventsDeferred =
                        async {
                            runCatching {
                                eventRepository
                                    .getEvents("approved")
                                    .events
                                    .filter { it.id != OPENCLAW_HUNT_EVENT_ID && it.leaderboardEnabled }
                            }
                        }
                    // Guests skip the impact request entirely. A null deferred later yields no
                    // impact rows, zero impact users and no impact error.
                    val impactDeferred =
                        if (resolvedUserId != null && resolvedSessionToken != null) {
                            async {
                                runCatching {
                                    influenceRepository.getInfluenceLeaderboard(
                                        userId = resolvedUserId,
                                        sessionToken = resolvedSessionToken,
                                        page = 1,
                                        limit = 10,
                                    )
                                }
                            }
                        } else {
                            null
                        }
                    Triple(
                        creatorsDeferred.await(),
                        eventsDeferred.await(),
                        impactDeferred?.await(),
                    )
                }

            // Failed requests turn into empty data: a creator board with no rows and zero users,
            // an empty event list, and a null impact board.
            val creatorsBoard = creatorsResult.getOrDefault(OpenClawHuntLeaderboard(emptyList(), 0, null))
            val events = eventsResult.getOrDefault(emptyList())
            val impactBoard = impactResult?.getOrNull()

            // Keeps the current selection if it survived the reload, else takes the first event,
            // else empty. For example, a previous e2 with a new list [e1, e3] selects e1.
            val selectedEventId =
                uiState.selectedEventId
                    .takeIf { current -> events.any { it.id == current } }
                    ?: events.firstOrNull()?.id
                    ?: ""

            // eventEntries survive only when the selection is unchanged, compared against the
            // pre-refresh state that uiState still holds here. isEventLoading is raised whenever
            // an event is selected, ahead of the reload below.
            uiState =
                uiState.copy(
                    isLoading = false,
                    isRefreshing = false,
                    selectedEventId = selectedEventId,
                    events = events,
                    creatorEntries = buildCreatorEntries(creatorsBoard),
                    eventEntries = if (selectedEventId == uiState.selectedEventId) uiState.eventEntries else emptyList(),
                    impactEntries = impactBoard?.let(::buildImpactEntries) ?: emptyList(),
                    creatorTotalUsers = creatorsBoard.totalUsers,
                    impactTotalUsers = impactBoard?.totalUsers ?: 0,
                    myImpactRank = impactBoard?.myRank,
                    isEventLoading = selectedEventId.isNotBlank(),
                    errorMessage = buildList {
                        // Adds one message per failed source, in creator, event, impact order,
                        // joined with " / ". With no failures, errorMessage becomes null.
                        creatorsResult.exceptionOrNull()?.asRankingsMessage("创作者榜加载失败")?.let(::add)
                        eventsResult.exceptionOrNull()?.asRankingsMessage("活动榜加载失败")?.let(::add)
                        impactResult?.exceptionOrNull()?.asRankingsMessage("影响力榜加载失败")?.let(::add)
                    }.takeIf { it.isNotEmpty() }?.joinToString(" / "),
                )

            // With no selectable event, the loading flag raised above is cleared and the board is
            // emptied.
            if (selectedEventId.isNotBlank()) {
                loadEventLeaderboard(selectedEventId)
            } else {
                uiState = uiState.copy(eventEntries = emptyList(), isEventLoading = false)
            }
        }
    }

    /**
     * Runs in its own coroutine, so refresh and selectEvent can call it without waiting. It clears
     * the board first even when the caller already did.
     */
    private fun loadEventLeaderboard(eventId: String) {
        viewModelScope.launch {
            uiState =
                uiState.copy(
                    eventEntries = emptyList(),
                    isEventLoading = true,
                )
            // The event is looked up in the current list when the request completes; if it is
            // gone, the rows use fallback labels. On failure, errorMessage is replaced by this
            // message alone, which drops any combined message from refresh.
            runCatching { eventRepository.getEventShowcase(eventId = eventId, limit = 20) }
                .onSuccess { showcase ->
                    uiState =
                        uiState.copy(
                            isEventLoading = false,
                            eventEntries =
                                buildEventEntries(
                                    event = uiState.events.firstOrNull { it.id == eventId },
                                    leaderboard = showcase.leaderboard,
                                ),
                        )
                }
                .onFailure { throwable ->
                    uiState =
                        uiState.copy(
                            isEventLoading = false,
                            eventEntries = emptyList(),
                            errorMessage = throwable.asRankingsMessage("活动榜单加载失败"),
                        )
                }
        }
    }

    companion object {
        /**
         * Returns a factory that passes its arguments to RankingsViewModel. create ignores
         * modelClass and casts the result to T.
         */
        fun Factory(
            currentUserId: String? = null,
            currentSessionToken: String? = null,
            rankingsRepository: RankingsRepository = RankingsRepository.shared,
            influenceRepository: InfluenceRepository = InfluenceRepository.shared,
            eventRepository: EventRepository = EventRepository.shared,
        ): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    RankingsViewModel(
                        currentUserId = currentUserId,
                        currentSessionToken = currentSessionToken,
                        rankingsRepository = rankingsRepository,
                        influenceRepository = influenceRepository,
                        eventRepository = eventRepository,
                    ) as T
            }
    }
}
