/*
 * Each mode pairs a lowercase apiValue string with a Chinese display label.
 */
package cn.ralririo.app.nativeui.auth

enum class AuthMode(
    val apiValue: String,
    val label: String,
) {
    LOGIN(apiValue = "login", label = "登录"),
    REGISTER(apiValue = "register", label = "注册"),
}
