package cn.ralririo.app.data

object ApiConfig {
    /**
     * Trailing slashes are stripped so apiUrl never gets a doubled slash.
     */
    val baseUrl: String = "https://www.app.example".trimEnd('/')
    val apiUrl: String = "$baseUrl/api"
}
