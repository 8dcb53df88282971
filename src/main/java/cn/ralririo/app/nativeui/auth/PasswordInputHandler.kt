/*
 * Writes each typed password into the shared password state exactly as entered.
 */
package cn.ralririo.app.nativeui.auth

import androidx.compose.runtime.MutableState

internal class PasswordInputHandler(
  private val passwordState: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(value: String) {
    passwordState.value = value
  }
}
