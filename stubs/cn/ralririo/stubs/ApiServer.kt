// Replacement for the app's API server, which can't be had: a small in-memory server on the JDK's
// com.sun.net.httpserver that answers the JSON actions the app sends (POST /api, body
// {"action": ..., ...}) from a small seed and what the requests store. Not the real service.
package cn.ralririo.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.time.DayOfWeek
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.IsoFields
import java.time.temporal.TemporalAdjusters
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** A failed action: sent as HTTP [status] with {"success": false, "error": message, "code": code}. */
class ApiError(val code: String, message: String, val status: Int = 400) : Exception(message)

/** The request body of one action; strings are trimmed and a missing key reads as "". */
class Req(val json: JSONObject, val origin: String) {
    fun s(key: String): String = if (json.isNull(key)) "" else json.optString(key).trim()
    fun i(key: String, default: Int): Int = json.optInt(key, default)
    fun obj(key: String): JSONObject = json.optJSONObject(key) ?: JSONObject()
}

class ApiServer(port: Int = 0) {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** The last SMS code sent to each phone: there is no SMS here, so tests read it from here. */
    val codes = ConcurrentHashMap<String, String>()
    internal val codeExpiry = HashMap<String, Long>()
    internal val random = SecureRandom()
    internal val actions = HashMap<String, (Req) -> JSONObject>()
    internal var seq = 100
    internal val users = mutableListOf<JSONObject>()
    internal val sessions = HashMap<String, Pair<String, Long>>()
    internal val notifications = mutableListOf<JSONObject>()
    internal val gains = mutableListOf<Triple<String, Long, Int>>()
    internal val uploads = HashMap<String, Pair<String, ByteArray>>()
    internal val store = Store()
    internal val rewards = Rewards()

    init {
        registerAuth()
        registerPosts()
        registerCommunity()
        registerInfluence()
        seed(this)
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-api").apply { isDaemon = true } }
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    /** Starts serving; with [daemon] the server does not keep the JVM alive. */
    fun start(daemon: Boolean = true): ApiServer = apply { thread(isDaemon = daemon) { http.start() }.join() }

    fun stop() = http.stop(0)

    internal fun on(action: String, handler: (Req) -> JSONObject) {
        actions[action] = handler
    }

    private fun HttpExchange.use(block: (HttpExchange) -> Unit) = try { block(this) } finally { close() }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val upload = synchronized(this) { uploads[path.removePrefix("/uploads/")] }
        if (exchange.requestMethod == "GET" && upload != null) {
            return reply(exchange, 200, upload.second, upload.first)
        }
        val (status, json) = try {
            if (exchange.requestMethod != "POST" || path != "/api") throw ApiError("NOT_FOUND", "接口不存在", 404)
            val req = Req(JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8)),
                "http://" + (exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"))
            val action = req.s("action")
            val handler = actions[action] ?: throw ApiError("UNKNOWN_ACTION", "未知的操作：$action", 404)
            200 to synchronized(this) { handler(req) }.put("success", true)
        } catch (e: ApiError) {
            e.status to JSONObject().put("success", false).put("error", e.message).put("code", e.code)
        } catch (e: JSONException) {
            400 to JSONObject().put("success", false).put("error", "请求格式错误").put("code", "BAD_REQUEST")
        } catch (e: RuntimeException) {
            e.printStackTrace()
            500 to JSONObject().put("success", false).put("error", "服务器内部错误").put("code", "INTERNAL")
        }
        reply(exchange, status, json.toString().toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")
    }

    private fun reply(exchange: HttpExchange, status: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    companion object {
        private var local: ApiServer? = null

        /**
         * The one server of this JVM, started on first call; for tests. It takes the port of the
         * address the build gives the app (ralririo.apiBaseUrl), else one chosen by the system.
         */
        @JvmStatic
        @Synchronized
        fun local(): ApiServer = local ?: ApiServer(
            System.getProperty("ralririo.apiBaseUrl")?.substringAfterLast(':')?.toIntOrNull() ?: 0,
        ).start().also { local = it }

        /** Starts the server alone: `ApiServer [port]` (default 8787); the app's base URL is then printed. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = ApiServer(args.firstOrNull()?.toInt() ?: 8787).start(daemon = false)
            println("[stub-api] replacement API server on ${server.baseUrl} (-Dralririo.apiBaseUrl=${server.baseUrl})")
        }
    }
}

// ---- shared helpers

internal const val MINUTE = 60_000L
internal const val HOUR = 60 * MINUTE
internal const val DAY = 24 * HOUR
internal val ZONE: ZoneId = ZoneId.of("Asia/Shanghai")

internal fun now() = System.currentTimeMillis()

internal fun need(ok: Boolean, code: String, message: String, status: Int = 400) {
    if (!ok) throw ApiError(code, message, status)
}

/** A JSON object of the non-null pairs (never a JSON null); lists become arrays. */
internal fun j(vararg pairs: Pair<String, Any?>): JSONObject =
    JSONObject().apply { pairs.forEach { (key, value) -> if (value != null) put(key, JSONObject.wrap(value)) } }

internal fun JSONObject.copy(): JSONObject = JSONObject(toString())

internal fun JSONObject.id(): String = getString("id")

internal fun JSONObject.at(key: String = "createdAt"): Long = optLong(key)

/** A string list sent as an array, as one string holding an array ("[a, b]") or comma-separated. */
internal fun strList(value: Any?): List<String> = when (value) {
    is JSONArray -> (0 until value.length()).map { value.optString(it).trim() }
    is String -> value.trim().removePrefix("[").removeSuffix("]").split(",").map { it.trim().trim('"') }
    else -> emptyList()
}.filter { it.isNotEmpty() }

internal fun ApiServer.newId(prefix: String) = "$prefix-${seq++}"

internal fun ApiServer.token() = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

internal fun ago(time: Long): String {
    val seconds = ((now() - time) / 1000).coerceAtLeast(0)
    return when {
        seconds < 60 -> "刚刚"
        seconds < 3600 -> "${seconds / 60}分钟前"
        seconds < 86400 -> "${seconds / 3600}小时前"
        seconds < 7 * 86400 -> "${seconds / 86400}天前"
        else -> Instant.ofEpochMilli(time).atZone(ZONE).let { "${it.monthValue}月${it.dayOfMonth}日" }
    }
}

internal fun dayKey(time: Long): String = Instant.ofEpochMilli(time).atZone(ZONE).toLocalDate().toString()

internal fun weekKey(time: Long): String = Instant.ofEpochMilli(time).atZone(ZONE)
    .let { "${it.get(IsoFields.WEEK_BASED_YEAR)}-W${it.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)}" }

internal fun monthKey(time: Long): String = dayKey(time).take(7)

/** When the current day, week and month end (epoch ms). */
internal fun resets(time: Long): Triple<Long, Long, Long> {
    val day = Instant.ofEpochMilli(time).atZone(ZONE).toLocalDate()
    fun ms(date: java.time.LocalDate) = date.atStartOfDay(ZONE).toInstant().toEpochMilli()
    return Triple(
        ms(day.plusDays(1)),
        ms(day.with(TemporalAdjusters.next(DayOfWeek.MONDAY))),
        ms(day.withDayOfMonth(1).plusMonths(1)),
    )
}

// ---- users, sessions and notifications

internal fun ApiServer.user(id: String): JSONObject? = users.firstOrNull { it.id() == id }

internal fun level(exp: Int) = 1 + exp / 100

/** A user as AuthUser reads it: without the password and the private keys. */
internal fun userJson(user: JSONObject): JSONObject = user.copy().apply {
    put("has_password", optString("password").isNotEmpty())
    put("level", level(optInt("exp")))
    remove("password")
    remove("following")
    remove("premium_pass")
    remove("bot")
}

/** The signed-in user of a call that sends a token; the token must belong to the sent userId. */
internal fun ApiServer.viewer(req: Req): JSONObject {
    val session = sessions[req.s("sessionToken")]
    need(session != null && session.second > now(), "UNAUTHENTICATED", "登录已失效，请重新登录", 401)
    val userId = req.s("userId")
    need(userId.isEmpty() || userId == session!!.first, "SESSION_MISMATCH", "登录状态与当前账号不一致，请重新登录", 403)
    return user(session!!.first) ?: throw ApiError("USER_NOT_FOUND", "用户不存在", 404)
}

/** Who is asking on a public read: checked when a token is sent, else the sent userId (may be ""). */
internal fun ApiServer.viewerId(req: Req): String = if (req.s("sessionToken").isNotEmpty()) viewer(req).id() else req.s("userId")

/** Adds credits and exp to a user; exp gains are logged for the season pass. */
internal fun ApiServer.grant(user: JSONObject, credits: Int, exp: Int, at: Long = now()) {
    user.put("credits", user.optInt("credits") + credits).put("exp", user.optInt("exp") + exp)
    if (exp > 0) gains += Triple(user.id(), at, exp)
}

internal fun ApiServer.notify(userId: String, type: String, title: String, content: String, action: String?, at: Long = now()) {
    notifications += j("id" to newId("n"), "userId" to userId, "type" to type, "title" to title,
        "content" to content, "actionLabel" to action, "createdAt" to at, "read" to false)
}

private fun ApiServer.phone(raw: String): String {
    val digits = raw.filter { it.isDigit() }.let { if (it.length == 13 && it.startsWith("86")) it.drop(2) else it }
    need(Regex("1\\d{10}").matches(digits), "INVALID_PHONE", "请输入正确的 11 位手机号")
    return digits
}

private fun ApiServer.signIn(user: JSONObject): JSONObject {
    val token = token()
    val expiresAt = now() + 30 * DAY
    sessions[token] = user.id() to expiresAt
    return j("sessionToken" to token, "refreshToken" to token(), "expiresAt" to expiresAt,
        "userId" to user.id(), "user" to userJson(user))
}

private fun ApiServer.registerAuth() {
    on("sendPhoneCode") { req ->
        val phone = phone(req.s("phone"))
        val code = "%06d".format(random.nextInt(1_000_000))
        codes[phone] = code
        codeExpiry[phone] = now() + 5 * MINUTE
        println("[stub-api] SMS code for $phone (${req.s("authMode")}): $code")
        j("expiresIn" to 300)
    }
    on("loginWithPhoneCode") { req ->
        val phone = phone(req.s("phone"))
        need(codes[phone] == req.s("code") && (codeExpiry[phone] ?: 0) > now(), "INVALID_CODE", "验证码错误或已过期")
        var user = users.firstOrNull { it.optString("phone") == phone }
        if (user == null) {
            need(req.s("authMode") == "register", "ACCOUNT_NOT_FOUND", "该手机号尚未注册，请先注册", 404)
            user = j("id" to newId("u"), "name" to "用户${phone.takeLast(4)}", "phone" to phone, "role" to "user",
                "credits" to 0, "exp" to 0, "password_status" to "unset", "createdAt" to now())
            users += user
            notify(user.id(), "system", "欢迎加入", "注册成功，去发布第一篇内容吧。", "去发帖")
        }
        codes.remove(phone)
        signIn(user)
    }
    on("login") { req ->
        val account = req.s("account")
        val user = users.firstOrNull {
            account.isNotEmpty() && (it.optString("phone") == account || it.optString("email").equals(account, true))
        }
        need(user != null, "INVALID_CREDENTIALS", "账号或密码错误", 401)
        need(user!!.optString("password").isNotEmpty(), "PASSWORD_LOGIN_UNAVAILABLE", "该账号尚未设置密码，请使用短信验证码登录")
        need(user.optString("password_status") != "reset_required", "PASSWORD_RESET_REQUIRED", "密码需要重置，请使用短信验证码登录")
        need(user.optString("password") == req.json.optString("password"), "INVALID_CREDENTIALS", "账号或密码错误", 401)
        signIn(user)
    }
    on("getUser") { req -> j("data" to userJson(viewer(req))) }
    on("logout") { req ->
        viewer(req)
        sessions.remove(req.s("sessionToken"))
        j()
    }
    on("getNotifications") { req ->
        val userId = viewer(req).id()
        val mine = notifications.asReversed().filter { it.optString("userId") == userId }.sortedByDescending { it.at() }
        val data = mine.map { it.copy().put("time", ago(it.at())).apply { remove("userId") } }
        mine.forEach { it.put("read", true) }
        j("data" to data)
    }
}
