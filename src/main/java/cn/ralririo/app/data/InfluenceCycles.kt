/*
 * Holds the daily, weekly and monthly cycle keys, each paired with its reset time as a Long.
 */
package cn.ralririo.app.data

data class InfluenceCycles(
    val dailyKey: String,
    val weeklyKey: String,
    val monthlyKey: String,
    val dailyResetsAt: Long,
    val weeklyResetsAt: Long,
    val monthlyResetsAt: Long
) {
    companion object
}
