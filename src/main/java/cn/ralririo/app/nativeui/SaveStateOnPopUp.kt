/*
 * Makes popUpTo save the state of popped destinations so it can be restored later.
 */
package cn.ralririo.app.nativeui

import androidx.navigation.PopUpToBuilder

private object SaveStateOnPopUp : (PopUpToBuilder) -> Unit {
    override fun invoke(builder: PopUpToBuilder) {
        builder.saveState = true
    }
}
