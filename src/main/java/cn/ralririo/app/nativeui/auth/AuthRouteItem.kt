/*
 * Draws the sign-in card at the top of a lazy list: a title, a short subtitle, and a row of chips
 * for choosing the sign-in method and, when the method is OTP, the auth mode. All state lives in
 * MutableState holders that the caller passes in. Content reads their values, so any change to
 * them redraws the card. Clicks are handed to AuthMethodChangeAction and AuthModeChangeAction,
 * which get those same holders, so the card never writes state itself.
 */
package cn.ralririo.app.nativeui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cn.ralririo.app.nativeui.components.RalriRioMetaChip
import cn.ralririo.app.nativeui.components.RalriRioSurfaceCard

/**
 * The holders are shared with the caller rather than owned here. account and phone are never read
 * by this class and are only forwarded to AuthMethodChangeAction.
 */
internal class AuthRouteItem(
    private val authMethod: MutableState<AuthMethod>,
    private val requestedOtpPhone: MutableState<String>,
    private val requestedOtpAuthMode: MutableState<String>,
    private val code: MutableState<String>,
    private val account: MutableState<String>,
    private val phone: MutableState<String>,
    private val countdownSeconds: MutableIntState,
    private val hintMessage: MutableState<String?>,
    private val errorMessage: MutableState<String?>,
    private val authMode: MutableState<AuthMode>,
) {
    /**
     * FlowRow is marked experimental in Compose foundation, so the opt-in is needed for it to
     * compile.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun LazyItemScope.Content() {
        RalriRioSurfaceCard(Modifier.fillMaxWidth(), true) {
            Column(
                modifier = Modifier.padding(22.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(
                    text = "登录 / 注册",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Black,
                )
                Text(
                    text = "登录后即可同步你的账号信息、活动参与和社区互动记录。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // The chips wrap onto extra lines when they don't fit the card width, with 8dp
                // gaps both across and between lines.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Each chip sets muted and selected as exact opposites, so only the current
                    // choice is drawn unmuted.
                    listOf(
                        AuthMethod.OTP to "验证码",
                        AuthMethod.PASSWORD to "密码",
                    ).forEach { (method, label) ->
                        RalriRioMetaChip(
                            label = label,
                            muted = authMethod.value != method,
                            selected = authMethod.value == method,
                            // Switching the sign-in method resets any pending OTP request.
                            onClick = AuthMethodChangeAction(
                                method, authMethod, requestedOtpPhone, requestedOtpAuthMode, code,
                                countdownSeconds, hintMessage, errorMessage, account, phone,
                            ),
                        )
                    }
                    // The mode chips show only for OTP. AuthMethodChangeAction is never given
                    // authMode, so switching to password hides these chips but keeps the chosen
                    // mode for when OTP is picked again.
                    if (authMethod.value == AuthMethod.OTP) {
                        // Makes one chip per AuthMode entry in declaration order, each labelled by
                        // that entry's label property.
                        AuthMode.entries.forEach { mode ->
                            RalriRioMetaChip(
                                label = mode.label,
                                muted = authMode.value != mode,
                                selected = authMode.value == mode,
                                // Switching the OTP mode invalidates the previously requested code.
                                onClick = AuthModeChangeAction(
                                    mode, authMode, requestedOtpPhone, requestedOtpAuthMode, code,
                                    countdownSeconds, hintMessage, errorMessage,
                                ),
                            )
                        }
                    }
                }
            }
        }
    }
}
