/*
 * Cleans phone and one-time-code input, and checks whether a code request still matches the form's
 * current phone and auth mode.
 */
package cn.ralririo.app.data

internal const val OTP_PHONE_LENGTH = 11
internal const val OTP_CODE_LENGTH = 6

fun normalizeOtpPhoneInput(value: String): String {
    if (value.isBlank()) return ""
    // Example: "+86 138 0013 8000" loses its spaces, then the +86 prefix, leaving 13800138000,
    // capped at 11 digits.
    return value
        .trim()
        .replace(Regex("\\s+"), "")
        // Drop a leading +86 / 86 country code
        .replace(Regex("^\\+?86"), "")
        .replace(Regex("\\D"), "")
        .take(OTP_PHONE_LENGTH)
}

fun normalizeOtpCodeInput(value: String): String {
    return value
        .filter { it.isDigit() }
        .take(OTP_CODE_LENGTH)
}

fun isOtpRequestContextCurrent(
    requestedPhone: String,
    requestedAuthMode: String,
    currentPhone: String,
    currentAuthMode: String
): Boolean {
    val normalizedRequestedPhone = normalizeOtpPhoneInput(requestedPhone)
    val normalizedCurrentPhone = normalizeOtpPhoneInput(currentPhone)
    // A blank requested phone never matches, so an empty field never counts as current.
    return normalizedRequestedPhone.isNotEmpty() &&
        normalizedRequestedPhone == normalizedCurrentPhone &&
        requestedAuthMode.trim() == currentAuthMode.trim()
}
