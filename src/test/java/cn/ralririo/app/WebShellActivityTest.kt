/*
 * Checks that WebShellActivity's Capacitor bridge loads the configured web app URL when run under
 * Robolectric.
 */
package cn.ralririo.app

import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class WebShellActivityTest {
    @Test
    fun bridgeLoadsConfiguredWebApp() {
        // Capacitor checks the system WebView's version; Robolectric has none installed
        ShadowWebView.setCurrentWebViewPackage(
            PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0" }
        )
        // setup() drives the activity through its create-to-resume lifecycle, so the bridge's
        // WebView exists before the assertion reads lastLoadedUrl.
        val activity = Robolectric.buildActivity(WebShellActivity::class.java).setup().get()
        // server.url of assets/capacitor.config.json
        assertEquals("https://www.app.example", shadowOf(activity.bridge.webView).lastLoadedUrl)
    }
}
