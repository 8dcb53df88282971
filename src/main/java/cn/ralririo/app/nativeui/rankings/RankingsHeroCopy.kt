/*
 * Text bundle for a ranking tab header: title, body and chip labels.
 */
package cn.ralririo.app.nativeui.rankings

data class RankingsHeroCopy(
    val title: String,
    val body: String,
    val summaryChips: List<String>
)
