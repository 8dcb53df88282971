/*
 * Draws a full-width tappable drawer row with an error-tinted shield icon, a heavy title and a
 * dimmer subtitle, and calls onOpenAdminPanel when tapped. Because the class implements a
 * @Composable () -> Unit, an instance can be passed straight into any slot that takes a composable
 * lambda. currentUserRole is read only to build the label text.
 */
package cn.ralririo.app.nativeui.chrome

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Both the callback and the role are fixed at construction, so showing a different role needs a
 * new instance.
 */
class AdminPanelEntry(
    private val onOpenAdminPanel: () -> Unit,
    private val currentUserRole: String?,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // clickable comes before padding, so the padded area is also part of the touch target.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onOpenAdminPanel)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon's content description reuses the title label, so screen readers hear the
            // same text for it.
            Icon(
                imageVector = Icons.Rounded.Shield,
                contentDescription = drawerAdminLabel(currentUserRole),
                tint = MaterialTheme.colorScheme.error,
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = drawerAdminLabel(currentUserRole),
                    color = MaterialTheme.colorScheme.onErrorContainer,
                    fontWeight = FontWeight.Black,
                    style = MaterialTheme.typography.titleSmall,
                )
                // This line uses onErrorContainer at 80% alpha, so it reads as secondary to the
                // title.
                Text(
                    text = "管理员视角直接进入网页后台",
                    color = MaterialTheme.colorScheme.onErrorContainer.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
