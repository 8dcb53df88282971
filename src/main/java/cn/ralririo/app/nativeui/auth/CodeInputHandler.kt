/*
 * Passes each typed code through normalizeOtpCodeInput before storing it in the shared code state.
 */
package cn.ralririo.app.nativeui.auth

import androidx.compose.runtime.MutableState

import cn.ralririo.app.data.normalizeOtpCodeInput

internal class CodeInputHandler(
  private val codeState: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(value: String) {
    codeState.value = normalizeOtpCodeInput(value)
  }
}
