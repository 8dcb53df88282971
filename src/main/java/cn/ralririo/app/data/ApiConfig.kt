package cn.ralririo.app.data

object ApiConfig {
    /**
     * The JVM system property ralririo.apiBaseUrl replaces the default site (runs and tests point
     * it at the replacement server in stubs/). Trailing slashes are stripped so apiUrl never gets
     * a doubled slash.
     */
    val baseUrl: String = (System.getProperty("ralririo.apiBaseUrl") ?: "https://www.app.example").trimEnd('/')
    val apiUrl: String = "$baseUrl/api"
}
