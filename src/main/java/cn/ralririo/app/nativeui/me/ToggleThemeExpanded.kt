/*
 * Click handler that inverts the theme expanded flag, reading its current value on each call.
 */
package cn.ralririo.app.nativeui.me

import androidx.compose.runtime.MutableState

internal class ToggleThemeExpanded(
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        expanded.value = !expanded.value
    }
}
