/*
 * Creates a fresh more-actions expanded flag as state that starts collapsed (false).
 */
package cn.ralririo.app.nativeui.me

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MoreActionsExpandedInit : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
