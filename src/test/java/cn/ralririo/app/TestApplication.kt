package cn.ralririo.app

import android.app.Application
import android.os.Looper
import java.lang.reflect.Method
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication

/**
 * The application of every Robolectric test (robolectric.properties). Compose applies state
 * changes through one dispatcher per JVM that posts to the main looper; a test that ends with such
 * a post still queued (one that fails mid-screen, or whose last reply lands during teardown) would
 * have it dropped when Robolectric resets the looper, and no later Compose test would get idle.
 * So the main looper runs dry after each test, before that reset.
 */
class TestApplication : Application(), TestLifecycleApplication {
    override fun beforeTest(method: Method) = Unit

    override fun prepareTest(test: Any) = Unit

    override fun afterTest(method: Method) = shadowOf(Looper.getMainLooper()).idle()
}
