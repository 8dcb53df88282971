/*
 * Maps raw role, password-status and phone values to display text, falling back to a default label
 * on blank input and hiding the middle of phone numbers.
 */
package cn.ralririo.app.nativeui.settings

fun normalizeRoleLabel(value: String): String =
    when (value) {
        "super_admin" -> "超级管理员"
        "admin" -> "管理员"
        "user" -> "用户"
        else -> value.ifBlank { "用户" }
    }

fun maskPhone(phone: String): String {
    val digits = phone.filter(Char::isDigit)
    if (digits.length < 7) {
        return phone.ifBlank { "未绑定" }
    }
    // Only digits are kept, so a country code stays in: "+86 138 1234 5678" becomes "861****5678".
    return buildString {
        append(digits.take(3))
        append("****")
        append(digits.takeLast(4))
    }
}

fun normalizePasswordStatusLabel(status: String, hasPassword: Boolean): String {
    if (!hasPassword) {
        return "未设置"
    }
    return when (status) {
        "set" -> "已设置"
        "reset_required" -> "需重置"
        else -> status.ifBlank { "未设置" }
    }
}
