/*
 * Holds how many seconds a sent phone verification code stays valid.
 */
package cn.ralririo.app.data

data class SendPhoneCodeResult(
    val expiresInSeconds: Int,
)
