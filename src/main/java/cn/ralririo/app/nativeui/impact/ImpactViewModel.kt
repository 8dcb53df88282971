/*
 * Drives the influence screen: the view model resolves the signed-in identity, loads the influence
 * state and a five-row leaderboard on creation, and runs check-in, task-reward and pass-reward
 * claims through the repository. Each action sets its in-flight flag, calls the repository,
 * patches the current snapshot with the matching with…Result extension, posts a notice or error,
 * and then calls refresh to reload server state. All state is one Compose-observable
 * ImpactUiState, replaced only through update. Without a non-blank user id and token, refresh
 * marks the screen as guest and the actions post a login notice instead.
 */
package cn.ralririo.app.nativeui.impact

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import cn.ralririo.app.data.InfluenceCheckInResult
import cn.ralririo.app.data.InfluenceClaimPassRewardResult
import cn.ralririo.app.data.InfluenceClaimRewardResult
import cn.ralririo.app.data.InfluencePassRewardItem
import cn.ralririo.app.data.InfluenceRepository
import cn.ralririo.app.data.InfluenceStateSnapshot
import cn.ralririo.app.data.NativeApiException
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * Returns the throwable's message, or the fallback when that message is null; the trailing elvis
 * covers a null message in either branch.
 */
internal fun Throwable.asImpactUiMessage(fallback: String): String =
    when (this) {
        is NativeApiException -> message
        else -> message ?: fallback
    } ?: fallback

// Key used to track which pass reward is being claimed; a blank track counts as "free".
internal fun passRewardClaimId(level: Int, track: String): String = "${track.ifBlank { "free" }}:$level"

/**
 * Each null field in the result keeps the current value, and an empty task list keeps the current
 * tasks, while the check-in flag is always set.
 */
internal fun InfluenceStateSnapshot.withCheckInResult(result: InfluenceCheckInResult): InfluenceStateSnapshot = copy(
    credits = result.credits ?: credits,
    exp = result.exp ?: exp,
    level = result.level ?: level,
    consecutiveDays = result.consecutiveDays ?: consecutiveDays,
    isCheckedInToday = true,
    tasks = result.tasks.takeIf { it.isNotEmpty() } ?: tasks,
)

internal fun InfluenceStateSnapshot.withTaskRewardResult(
    taskId: String,
    result: InfluenceClaimRewardResult,
): InfluenceStateSnapshot = copy(
    credits = result.credits ?: credits,
    exp = result.exp ?: exp,
    level = result.level ?: level,
    tasks = when {
        // A non-empty server task list replaces the local one outright.
        result.tasks.isNotEmpty() -> result.tasks
        // With no list but an already-claimed reply, only the task whose id matches is marked
        // claimed locally; otherwise the tasks stay as they were until the refresh after the
        // claim.
        result.alreadyClaimed -> tasks.map { task ->
            if (task.id == taskId) {
                task.copy(status = "claimed")
            } else {
                task
            }
        }
        else -> tasks
    },
)

/**
 * this.level is needed because the level parameter shadows the property. If both the result's pass
 * and the current pass are null, the pass stays null.
 */
internal fun InfluenceStateSnapshot.withPassRewardResult(
    level: Int,
    track: String,
    result: InfluenceClaimPassRewardResult,
): InfluenceStateSnapshot = copy(
    credits = result.credits ?: credits,
    exp = result.exp ?: exp,
    level = result.level ?: this.level,
    // Without a pass state from the server, mark the claimed reward locally.
    pass = result.pass ?: pass?.copy(
        rewards = pass.rewards.markClaimed(level, track),
    ),
)

/**
 * Marks every reward whose level and track both match, comparing the track exactly as passed,
 * without the blank-to-free mapping of passRewardClaimId.
 */
private fun List<InfluencePassRewardItem>.markClaimed(
    level: Int,
    track: String,
): List<InfluencePassRewardItem> = map { reward ->
    if (reward.level == level && reward.track == track) {
        reward.copy(status = "claimed")
    } else {
        reward
    }
}

class ImpactViewModel(
    currentUserId: String? = null,
    currentSessionToken: String? = null,
    private val repository: InfluenceRepository = InfluenceRepository.shared
) : ViewModel() {
    /**
     * Blank ids and tokens are treated as absent, so an empty string also means guest.
     */
    private val resolvedUserId = currentUserId?.takeIf { it.isNotBlank() }
    private val resolvedSessionToken = currentSessionToken?.takeIf { it.isNotBlank() }
    private val _uiState = mutableStateOf(
        ImpactUiState(
            currentUserId = resolvedUserId,
            currentSessionToken = resolvedSessionToken,
            isGuest = resolvedUserId == null || resolvedSessionToken == null
        )
    )
    /**
     * The value is read from Compose state, so composables that read it recompose when update
     * replaces it.
     */
    internal val uiState get() = _uiState.value

    /**
     * Creating the view model starts the first load; for a guest this only clears the loading
     * flags.
     */
    init { refresh() }

    fun dismissNotice() {
        update { copy(noticeMessage = null) }
    }

    fun checkIn() {
        // update returns Unit, so this records the notice and leaves the function in one
        // expression.
        val userId = resolvedUserId ?: return update { copy(noticeMessage = "登录后才能签到") }
        val token = resolvedSessionToken ?: return update { copy(noticeMessage = "登录后才能签到") }
        // viewModelScope runs on the immediate main dispatcher, so on a main-thread call the flag
        // below is set before launch returns and a second tap returns here.
        if (uiState.isCheckingIn) return
        viewModelScope.launch {
            update { copy(isCheckingIn = true, errorMessage = null, noticeMessage = null) }
            runCatching { repository.checkIn(userId, token) }
                .onSuccess { result ->
                    update {
                        copy(
                            isCheckingIn = false,
                            snapshot = snapshot?.withCheckInResult(result),
                            noticeMessage = if (result.reward > 0) "签到成功，已到账 ${result.reward} 积分。" else "签到成功"
                        )
                    }
                    // The refresh replaces the locally patched snapshot with server data and shows
                    // as refreshing, not loading, because a snapshot exists.
                    refresh()
                }
                .onFailure { throwable -> update { copy(isCheckingIn = false, errorMessage = throwable.asImpactUiMessage("签到失败")) } }
        }
    }

    fun claimTaskReward(taskId: String) {
        // A blank task id is ignored without any notice.
        if (taskId.isBlank()) return
        val userId = resolvedUserId ?: return update { copy(noticeMessage = "登录后才能领取任务奖励") }
        val token = resolvedSessionToken ?: return update { copy(noticeMessage = "登录后才能领取任务奖励") }
        // Only one task claim runs at a time, whichever task it is for.
        if (uiState.claimingTaskId != null) return
        viewModelScope.launch {
            update { copy(claimingTaskId = taskId, errorMessage = null, noticeMessage = null) }
            runCatching { repository.claimReward(userId, token, taskId) }
                .onSuccess { result ->
                    update {
                        copy(
                            claimingTaskId = null,
                            snapshot = snapshot?.withTaskRewardResult(taskId, result),
                            noticeMessage = when {
                                // An already-claimed reply takes precedence over any reward amount
                                // in the notice.
                                result.alreadyClaimed -> "这项任务奖励之前已经领取过了。"
                                result.reward > 0 -> "任务奖励已到账，获得 ${result.reward} 积分。"
                                else -> "任务奖励领取成功。"
                            }
                        )
                    }
                    refresh()
                }
                .onFailure { throwable -> update { copy(claimingTaskId = null, errorMessage = throwable.asImpactUiMessage("领取任务奖励失败")) } }
        }
    }

    fun claimPassReward(level: Int, track: String) {
        // The id matches what the UI compares against claimingPassRewardId to show which reward is
        // in flight.
        val rewardId = passRewardClaimId(level, track)
        val userId = resolvedUserId ?: return update { copy(noticeMessage = "登录后才能领取通行证奖励") }
        val token = resolvedSessionToken ?: return update { copy(noticeMessage = "登录后才能领取通行证奖励") }
        if (uiState.claimingPassRewardId != null) return
        viewModelScope.launch {
            update { copy(claimingPassRewardId = rewardId, errorMessage = null, noticeMessage = null) }
            runCatching { repository.claimPassReward(userId, token, level, track) }
                .onSuccess { result ->
                    update {
                        copy(
                            claimingPassRewardId = null,
                            snapshot = snapshot?.withPassRewardResult(level, track, result),
                            noticeMessage = if (result.alreadyClaimed) "这档通行证奖励之前已经领取过了。" else "通行证奖励已领取。"
                        )
                    }
                    refresh()
                }
                .onFailure { throwable -> update { copy(claimingPassRewardId = null, errorMessage = throwable.asImpactUiMessage("领取通行证奖励失败")) } }
        }
    }

    fun refresh() {
        val userId = resolvedUserId
        val token = resolvedSessionToken
        // A guest never hits the network; the flags are cleared so no spinner stays visible.
        if (userId == null || token == null) {
            update { copy(isGuest = true, isLoading = false, isRefreshing = false) }
            return
        }
        viewModelScope.launch {
            // The first load shows full loading; later loads keep the old snapshot on screen and
            // show refreshing.
            val isInitialLoad = uiState.snapshot == null
            update { copy(isLoading = isInitialLoad, isRefreshing = !isInitialLoad, errorMessage = null) }
            runCatching {
                // State and leaderboard are fetched in parallel
                supervisorScope {
                    val snapshotTask = async { repository.getInfluenceState(userId, token) }
                    val leaderboardTask = async { repository.getInfluenceLeaderboard(userId, token, limit = 5) }
                    snapshotTask.await() to leaderboardTask.await()
                }
            }.onSuccess { (snapshot, leaderboard) ->
                update { copy(isGuest = false, isLoading = false, isRefreshing = false, snapshot = snapshot, leaderboardPreview = leaderboard.leaderboard, myRank = leaderboard.myRank, errorMessage = null) }
            }.onFailure { throwable ->
                update { copy(isLoading = false, isRefreshing = false, errorMessage = throwable.asImpactUiMessage("影响力数据加载失败")) }
            }
        }
    }

    /**
     * Every state change goes through this read-transform-write of the current value.
     */
    private fun update(transform: ImpactUiState.() -> ImpactUiState) { _uiState.value = uiState.transform() }

    companion object {
        /**
         * The factory ignores modelClass and always builds an ImpactViewModel with the shared
         * repository, so it suits only requests for that class.
         */
        fun Factory(currentUserId: String? = null, currentSessionToken: String? = null): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    ImpactViewModel(currentUserId, currentSessionToken) as T
            }
    }
}
