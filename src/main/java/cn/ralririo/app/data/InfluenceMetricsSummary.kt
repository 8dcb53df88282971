/*
 * Holds post, check-in, like and chat counts over daily, weekly and monthly windows, plus one
 * following count, with no parsing of its own.
 */
package cn.ralririo.app.data

data class InfluenceMetricsSummary(
    val postsCountDaily: Int,
    val postsCountWeekly: Int,
    val postsCountMonthly: Int,
    val checkInsCountDaily: Int,
    val checkInsCountWeekly: Int,
    val checkInsCountMonthly: Int,
    val likesCountDaily: Int,
    val likesCountWeekly: Int,
    val likesCountMonthly: Int,
    val chatCountDaily: Int,
    val chatCountWeekly: Int,
    val chatCountMonthly: Int,
    val followingCount: Int
) {
    /**
     * Empty, but lets extension functions target the companion.
     */
    companion object
}
