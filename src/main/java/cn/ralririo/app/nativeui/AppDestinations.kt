/*
 * Groups destinations into ordered lists for navigation surfaces and finds a sidebar entry by
 * route; one object can sit in several lists, and the drawer has its own order.
 */
package cn.ralririo.app.nativeui

val primaryDestinations = listOf(
    AppDestination.Inspiration,
    AppDestination.Chat,
    AppDestination.Events,
    AppDestination.Me
)

val secondaryDestinations = listOf(
    AppDestination.Tools,
    AppDestination.Rankings,
    AppDestination.Impact,
    AppDestination.MessageCenter,
    AppDestination.Feedback,
    AppDestination.Settings,
    AppDestination.About
)

val drawerDestinations = listOf(
    AppDestination.Me,
    AppDestination.Inspiration,
    AppDestination.Chat,
    AppDestination.Impact,
    AppDestination.Events,
    AppDestination.Rankings,
    AppDestination.Tools,
    AppDestination.MessageCenter,
    AppDestination.Feedback
)

val sidebarDestinations = primaryDestinations + secondaryDestinations

/**
 * Matches the exact route string, so a null route, a filled-in detail route such as
 * "inspiration/post/42", or any unlisted route gives null.
 */
fun findSidebarDestination(route: String?): AppDestination? =
    sidebarDestinations.firstOrNull { it.route == route }
