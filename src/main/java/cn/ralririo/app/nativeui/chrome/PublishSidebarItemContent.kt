/*
 * Draws a full-width tappable sidebar row with an add icon beside a bold title and a dimmer
 * subtitle, passing any tap on the row to the caller's onPrimaryActionClick.
 */
package cn.ralririo.app.nativeui.chrome

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun PublishSidebarItemContent(
  onPrimaryActionClick: () -> Unit,
) {
  // The clickable modifier comes before the padding, so the 16dp inset counts as part of the tap
  // area.
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .clickable(onClick = onPrimaryActionClick)
      .padding(horizontal = 16.dp, vertical = 16.dp),
    horizontalArrangement = Arrangement.spacedBy(12.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The icon and both texts use onPrimary colors, so the row reads as intended on a
    // primary-colored surface that the caller provides.
    Icon(
      imageVector = Icons.Rounded.Add,
      contentDescription = "发布",
      tint = MaterialTheme.colorScheme.onPrimary,
    )
    Column(
      verticalArrangement = Arrangement.spacedBy(2.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      Text(
        text = "发布灵感",
        color = MaterialTheme.colorScheme.onPrimary,
        fontWeight = FontWeight.Black,
        style = MaterialTheme.typography.titleMedium,
      )
      // The subtitle uses the same onPrimary color at 86% alpha, which makes it slightly fainter
      // than the title.
      Text(
        text = "直接发到灵感中心",
        color = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.86f),
        style = MaterialTheme.typography.bodySmall,
      )
    }
  }
}
