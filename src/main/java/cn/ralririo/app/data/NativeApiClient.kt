package cn.ralririo.app.data

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Sends one JSON action to the app's API: POST [endpoint] with the body {"action": action, ...payload}.
 * A 2xx reply is parsed and returned whole. A failed reply ({"success": false, "error": message,
 * "code": code}, or any non-2xx status) becomes a [NativeApiException] with the server's message and
 * code. The I/O runs on Dispatchers.IO, so callers may call from the main thread.
 */
class NativeApiClient(
    private val endpoint: String = ApiConfig.apiUrl,
) {
    suspend fun call(action: String, buildPayload: JSONObject.() -> Unit = {}): JSONObject {
        val body = JSONObject().apply(buildPayload).put("action", action).toString()
        fun networkFailure(error: IOException) = IOException("网络连接失败，请检查网络后重试（${error.message ?: action}）", error)
        return withContext(Dispatchers.IO) {
            val connection = try {
                (URL(endpoint).openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    connectTimeout = 15_000
                    readTimeout = 30_000
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    setRequestProperty("Accept", "application/json")
                    outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
            } catch (error: IOException) {
                throw networkFailure(error)
            }
            try {
                val status = try {
                    connection.responseCode
                } catch (error: IOException) {
                    throw networkFailure(error)
                }
                val stream = if (status in 200..299) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                val json = try {
                    JSONObject(text)
                } catch (_: JSONException) {
                    throw NativeApiException("服务器返回了无法识别的数据（HTTP $status）", "INVALID_RESPONSE")
                }
                val error = json.opt("error")
                if (status !in 200..299 || json.optBoolean("success", true).not() || error != null) {
                    val nested = error as? JSONObject
                    val message = (error as? String)?.takeIf { it.isNotBlank() }
                        ?: nested?.optString("message")?.takeIf { it.isNotBlank() }
                        ?: json.optString("message").takeIf { it.isNotBlank() }
                        ?: "请求失败（HTTP $status）"
                    val code = json.optString("code").takeIf { it.isNotBlank() }
                        ?: nested?.optString("code")?.takeIf { it.isNotBlank() }
                    throw NativeApiException(message, code)
                }
                json
            } finally {
                connection.disconnect()
            }
        }
    }
}
