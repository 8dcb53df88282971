/*
 * Holds one season pass reward; its empty companion carries the JSON parser.
 */
package cn.ralririo.app.data

data class InfluencePassRewardItem(
    val id: String,
    val level: Int,
    val track: String,
    val title: String,
    val description: String,
    val credits: Int,
    val status: String
) {
    companion object
}
