/*
 * Stores each typed account value unchanged in the shared account state.
 */
package cn.ralririo.app.nativeui.auth

import androidx.compose.runtime.MutableState

internal class AccountInputHandler(
  private val accountState: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(value: String) {
    accountState.value = value
  }
}
