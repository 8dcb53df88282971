package cn.ralririo.app.nativeui.theme

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertHasClickAction
import androidx.compose.ui.test.assertHasNoClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import cn.ralririo.app.nativeui.components.RalriRioInputField
import cn.ralririo.app.nativeui.components.RalriRioMetaChip
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RalriRioComponentsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun chipClicksOnlyWithOnClickAndFieldReportsInput() {
        var clicks = 0
        val input = mutableStateOf("")
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            RalriRioTheme {
                Column {
                    RalriRioMetaChip(label = "发布", selected = true, onClick = { clicks++ })
                    RalriRioMetaChip(label = "发送中", enabled = false, onClick = null)
                    RalriRioInputField(value = input.value, onValueChange = { input.value = it }, placeholder = "标题")
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        compose.onNodeWithText("发布").assertHasClickAction().performClick()
        compose.onNodeWithText("发送中").assertHasNoClickAction()
        compose.onNodeWithText("标题").performTextInput("灵感")
        assertEquals(1, clicks)
        assertEquals("灵感", input.value)
    }
}
