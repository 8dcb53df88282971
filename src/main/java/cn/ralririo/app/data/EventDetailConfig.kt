/*
 * Pairs participation title and body text with a list of EventDetailModule entries.
 */
package cn.ralririo.app.data

data class EventDetailConfig(
    val participationTitle: String,
    val participationBody: String,
    val modules: List<EventDetailModule>
)
