/*
 * One prize entry; optPrizeList creates it only when both fields are non-blank.
 */
package cn.ralririo.app.data

data class EventPrize(
    val title: String,
    val reward: String,
)
