/*
 * An IOException that carries an optional code, which is null unless given.
 */
package cn.ralririo.app.data

import java.io.IOException

class NativeApiException(
    message: String,
    val code: String? = null,
) : IOException(message)
