/*
 * Renders AboutRoute through ScreenHost with a LocalUriHandler that records URIs instead of
 * opening them. It checks that the section headings exist and that the terms link is built from
 * the base URL returned by StubApi.ensureStarted.
 */
package cn.ralririo.app.nativeui.about

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cn.ralririo.app.StubApi
import cn.ralririo.app.nativeui.ScreenHost
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp")
class AboutRouteTest {
    @get:Rule
    val host = ScreenHost()

    @Test
    fun showsCardsAndOpensDocumentOnTheSite() {
        // ensureStarted returns the base URL the app is pointed at, which the expected link is
        // built from.
        val baseUrl = StubApi.ensureStarted()
        val opened = mutableListOf<String>()
        val uriHandler = object : UriHandler {
            override fun openUri(uri: String) {
                opened += uri
            }
        }
        // Providing LocalUriHandler around AboutRoute routes its link opening into the opened
        // list.
        host.show { CompositionLocalProvider(LocalUriHandler provides uriHandler) { AboutRoute() } }
        val rule = host.compose
        listOf("关于 RalriRio", "社区能力", "成长机制", "公开信息", "版本说明").forEach {
            rule.onNodeWithText(it).assertExists()
        }
        rule.onNodeWithText("服务条款").performClick()
        // Exactly one URI must have been opened: the terms page under that base URL.
        assertEquals(listOf("$baseUrl/terms-of-service.html"), opened)
    }
}
