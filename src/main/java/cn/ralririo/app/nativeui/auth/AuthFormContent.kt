/*
 * Draws a phone-and-code or account-and-password sign-in form in Compose. All of its state lives
 * in MutableState holders passed in by the caller, so the caller owns it, and reading them here
 * makes the form redraw when they change. The value of authMethod picks which set of fields is
 * shown. The error line, hint line and submit button follow either layout. Field edits go to
 * handler objects passed as onValueChange, and sending a code calls the caller's handleSendCode.
 * Submitting builds an AuthSubmitClick that holds the scope, the repository, the shared states and
 * onAuthSuccess, which takes the resulting AuthSession.
 */
package cn.ralririo.app.nativeui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import cn.ralririo.app.data.AuthRepository
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.nativeui.components.RalriRioInputField
import cn.ralririo.app.nativeui.components.RalriRioMetaChip
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own, only references. A new instance sharing the same holders draws the
 * same form.
 */
internal class AuthFormContent(
    private val account: MutableState<String>,
    private val password: MutableState<String>,
    private val authMethod: MutableState<AuthMethod>,
    private val requestedOtpPhone: MutableState<String>,
    private val phone: MutableState<String>,
    private val requestedOtpAuthMode: MutableState<String>,
    private val code: MutableState<String>,
    private val countdownSeconds: MutableIntState,
    private val hintMessage: MutableState<String?>,
    private val errorMessage: MutableState<String?>,
    private val handleSendCode: () -> Unit,
    private val isSendingCode: MutableState<Boolean>,
    private val isSubmitting: MutableState<Boolean>,
    private val authMode: MutableState<AuthMode>,
    private val scope: CoroutineScope,
    private val repository: AuthRepository,
    private val onAuthSuccess: (AuthSession) -> Unit
) {
    /**
     * As an operator, invoke lets an instance be called like a composable function, for example
     * form() inside another composable.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Any AuthMethod other than OTP falls through to the account-and-password layout.
            if (authMethod.value == AuthMethod.OTP) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = "手机号码",
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "+86",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Black,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        // Besides phone, the handler gets requestedOtpPhone, requestedOtpAuthMode,
                        // code, countdownSeconds, hintMessage and errorMessage, so a phone edit
                        // can act on that OTP state. A new handler instance is created on each
                        // recomposition.
                        RalriRioInputField(
                            value = phone.value,
                            onValueChange = PhoneChangeHandler(requestedOtpPhone, phone, requestedOtpAuthMode, code, countdownSeconds, hintMessage, errorMessage),
                            placeholder = "输入 11 位手机号",
                            modifier = Modifier.weight(1f),
                            keyboardOptions = KeyboardOptions(
                                imeAction = ImeAction.Next,
                                keyboardType = KeyboardType.Phone
                            )
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RalriRioInputField(
                            value = code.value,
                            onValueChange = CodeInputHandler(code),
                            placeholder = "输入 6 位验证码",
                            modifier = Modifier.weight(1f),
                            keyboardOptions = KeyboardOptions(
                                imeAction = ImeAction.Done,
                                keyboardType = KeyboardType.NumberPassword
                            )
                        )
                        // The enabled flag and the onClick choice use the same test, so a disabled
                        // chip also has no handler. For example, countdownSeconds 42 shows "42s"
                        // and can't be tapped, while 0 with no send in progress shows the get-code
                        // label and calls handleSendCode.
                        RalriRioMetaChip(
                            label = when {
                                // Sending is checked first, so the sending label wins even while
                                // the countdown is above zero.
                                isSendingCode.value -> "发送中"
                                countdownSeconds.intValue > 0 -> "${countdownSeconds.intValue}s"
                                else -> "获取验证码"
                            },
                            selected = countdownSeconds.intValue > 0 || isSendingCode.value,
                            enabled = countdownSeconds.intValue == 0 && !isSendingCode.value,
                            onClick = if (countdownSeconds.intValue == 0 && !isSendingCode.value) handleSendCode else null
                        )
                    }
                }
            } else {
                // The field takes either a phone number or an email address, per its placeholder,
                // but it always opens the email keyboard.
                RalriRioInputField(
                    value = account.value,
                    onValueChange = AccountInputHandler(account),
                    placeholder = "手机号或邮箱",
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Next,
                        keyboardType = KeyboardType.Email
                    )
                )
                // PasswordVisualTransformation only masks what is drawn. The password state still
                // holds the typed text.
                RalriRioInputField(
                    value = password.value,
                    onValueChange = PasswordInputHandler(password),
                    placeholder = "登录密码",
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Done,
                        keyboardType = KeyboardType.Password
                    ),
                    visualTransformation = PasswordVisualTransformation()
                )
                // The notice is shown only in the password layout, every time that layout is
                // drawn.
                Text(
                    text = "如果账号暂未设置可用密码，系统会引导你改用短信验证码登录。",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The error and the hint can both show, with the error always above. The elvis
            // fallback is there because a MutableState value isn't smart-cast after the null
            // check.
            if (errorMessage.value != null) {
                Text(
                    text = errorMessage.value ?: "",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.error
                )
            }
            if (hintMessage.value != null) {
                Text(
                    text = hintMessage.value ?: "",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The spinner takes space to the left of the button only while isSubmitting is
                // true.
                if (isSubmitting.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(end = 4.dp)
                    )
                }
                // The label reads as finishing registration only when both OTP and REGISTER hold.
                // The password layout always reads as entering the account, even in register mode.
                RalriRioMetaChip(
                    label = if (authMethod.value == AuthMethod.OTP && authMode.value == AuthMode.REGISTER) "完成注册" else "进入账号",
                    selected = isSubmitting.value,
                    enabled = !isSubmitting.value,
                    onClick = if (isSubmitting.value) {
                        null
                    } else {
                        // AuthSubmitClick is rebuilt on each recomposition with every holder it
                        // may read or write, including countdownSeconds and the OTP request
                        // states.
                        AuthSubmitClick(
                            scope,
                            isSubmitting,
                            errorMessage,
                            hintMessage,
                            repository,
                            authMethod,
                            phone,
                            code,
                            requestedOtpPhone,
                            requestedOtpAuthMode,
                            authMode,
                            account,
                            password,
                            onAuthSuccess,
                            countdownSeconds
                        )
                    }
                )
            }
        }
    }
}
