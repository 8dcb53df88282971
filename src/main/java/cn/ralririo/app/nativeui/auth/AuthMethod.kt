/*
 * Names the two sign-in methods, OTP and PASSWORD, with no extra data.
 */
package cn.ralririo.app.nativeui.auth

enum class AuthMethod {
    OTP,
    PASSWORD,
}
