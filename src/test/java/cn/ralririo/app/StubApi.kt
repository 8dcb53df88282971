package cn.ralririo.app

import cn.ralririo.app.data.ApiConfig
import cn.ralririo.app.data.AuthRepository
import cn.ralririo.app.data.AuthSession
import cn.ralririo.app.data.NativeApiException
import kotlin.random.Random

/**
 * Points the app at the replacement API server (stubs/, cn.ralririo.stubs.ApiServer) for tests.
 * One server runs per test JVM: it is loaded and started through the system class loader, so
 * every Robolectric sandbox reaches the same one. The build sets ralririo.apiBaseUrl for the test
 * JVM and the server takes its port; elsewhere call [ensureStarted] before the app first reads
 * ApiConfig (e.g. in @Before).
 *
 * Seeded accounts (phone / password / role): 13800000001 / admin2024 / admin (阿尔法);
 * 13800000002 / rain2024 / user (林小雨); 13800000003 / no password (陈默);
 * 13800000004 / zhou2024 but reset required (周舟).
 */
object StubApi {
    private val server: Any by lazy {
        Class.forName("cn.ralririo.stubs.ApiServer", true, ClassLoader.getSystemClassLoader()).getMethod("local").invoke(null)
    }

    /** Starts the server once per JVM and sets ralririo.apiBaseUrl; returns the base URL. */
    fun ensureStarted(): String {
        val baseUrl = server.javaClass.getMethod("getBaseUrl").invoke(server) as String
        System.setProperty("ralririo.apiBaseUrl", baseUrl)
        check(ApiConfig.baseUrl == baseUrl) { "ApiConfig was read before StubApi.ensureStarted()" }
        return baseUrl
    }

    /** The SMS code the server last sent to [phone] (there is no SMS; the server keeps it). */
    fun smsCode(phone: String): String =
        (server.javaClass.getMethod("getCodes").invoke(server) as Map<*, *>)[phone] as String

    fun freshPhone(): String = "139%08d".format(Random.nextInt(100_000_000))

    /** Signs in a seeded account with its password (default: 林小雨, a plain user). */
    suspend fun signIn(account: String = "13800000002", password: String = "rain2024"): AuthSession =
        AuthRepository().login(account, password)

    /** A new user, registered through the SMS code flow. */
    suspend fun register(): AuthSession {
        val phone = freshPhone()
        AuthRepository().sendPhoneCode(phone, "register")
        return AuthRepository().loginWithPhoneCode(phone, smsCode(phone), "register")
    }

    /** The NativeApiException that [block] fails with. */
    suspend fun failure(block: suspend () -> Unit): NativeApiException {
        try {
            block()
        } catch (error: NativeApiException) {
            return error
        }
        throw AssertionError("expected a NativeApiException")
    }
}
