/*
 * One slot of the floating shell, backed by a destination or by the primary action. Any other slot
 * fails at construction.
 */
package cn.ralririo.app.nativeui.chrome

import cn.ralririo.app.nativeui.AppDestination

data class FloatingShellSlot(
    val destination: AppDestination? = null,
    val isPrimaryAction: Boolean = false,
) {
    init {
        require(destination != null || isPrimaryAction) {
            "Floating shell slots must be backed by a destination or marked as the primary action."
        }
    }
}
