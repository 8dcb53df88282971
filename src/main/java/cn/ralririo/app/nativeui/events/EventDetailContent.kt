/*
 * Renders the event detail body from a CommunityEvent plus state supplied by the caller: an
 * optional 260dp hero image with overlaid badge chips, then the title, metadata chips,
 * description, action chips and any notice or error text. The composable holds no state of its
 * own. Joining and clearing the notice go back to the caller through onJoin and onClearNotice, and
 * the link chips open their URLs through the UriHandler that is passed in. Most optional pieces
 * appear only when their string is non-blank or their flag is set.
 */
package cn.ralririo.app.nativeui.events

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cn.ralririo.app.data.CommunityEvent
import cn.ralririo.app.nativeui.components.RalriRioMetaChip

import coil.compose.AsyncImage

// Body of the event detail screen: optional hero image with badges, then details, actions and messages.
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun EventHeaderSection(
    event: CommunityEvent,
    statusBadge: EventStatusBadge?,
    noticeMessage: String?,
    onClearNotice: () -> Unit,
    errorMessage: String?,
    scheduleSummary: EventScheduleSummary,
    isJoining: Boolean,
    onJoin: () -> Unit,
    uriHandler: UriHandler
) {
    // Zero spacing keeps the hero block flush against the padded details column below it.
    Column(
        verticalArrangement = Arrangement.spacedBy(0.dp)
    ) {
        // The whole hero box, including the status, type, location and pinned badges, is skipped
        // when imageUrl is blank, so those badges appear only alongside an image.
        if (event.imageUrl.isNotBlank()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(260.dp)
            ) {
                // Crop scales the image to cover the full 260dp box and trims whatever overflows.
                AsyncImage(
                    model = event.imageUrl,
                    contentDescription = event.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // Box children stack in declaration order, so this surface-coloured layer at 14%
                // alpha sits over the image and under the chips.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.14f))
                )
                // Declared last, so the chips draw above the image and the tint layer. They are
                // pinned to the top-left corner with 16dp inset.
                FlowRow(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The status chip is added only when a badge is supplied.
                    statusBadge?.let { RalriRioMetaChip(label = it.label, emphasized = true) }
                    RalriRioMetaChip(label = formatEventTypeLabel(event.type), selected = true)
                    RalriRioMetaChip(label = formatLocationTypeLabel(event.locationType))
                    if (event.pinned) {
                        RalriRioMetaChip(label = "置顶", selected = true)
                    }
                }
            }
        }

        Column(
            modifier = Modifier.padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Text(
                text = event.title,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Black
            )

            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The schedule chip and the countdown chip are independent. The countdown follows
                // showCountdown alone, so it can appear even when displayText is blank.
                if (scheduleSummary.displayText.isNotBlank()) {
                    RalriRioMetaChip(label = scheduleSummary.displayText)
                }
                if (scheduleSummary.showCountdown) {
                    RalriRioMetaChip(label = "剩余 ${scheduleSummary.countdownText}", selected = true)
                }
                // The participant count is always shown, including when it is zero.
                RalriRioMetaChip(label = "${event.participants} 人参与")
                if (event.reward.isNotBlank()) {
                    RalriRioMetaChip(label = event.reward, emphasized = true)
                }
                // A joined event shows this chip in addition to the joined state of the action
                // chip below.
                if (event.isJoined) {
                    RalriRioMetaChip(label = "已报名", emphasized = true)
                }
            }

            if (event.description.isNotBlank()) {
                Text(
                    text = event.description,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge
                )
            }

            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // There are three states. When joined, the chip is selected, not emphasized and
                // has no click. While joining, it is emphasized and selected with no click.
                // Otherwise it is emphasized, unselected and wired to onJoin. onJoin is passed
                // only when neither flag is set.
                RalriRioMetaChip(
                    label = when {
                        event.isJoined -> "已报名"
                        isJoining -> "报名中"
                        else -> "立即报名"
                    },
                    emphasized = !event.isJoined,
                    selected = event.isJoined || isJoining,
                    onClick = if (!event.isJoined && !isJoining) onJoin else null
                )
                // When officialJoinLabel is blank, a default label is used instead.
                if (event.officialJoinUrl.isNotBlank()) {
                    RalriRioMetaChip(
                        label = event.officialJoinLabel.ifBlank { "官方入口" },
                        emphasized = true,
                        onClick = {
                            uriHandler.openUri(event.officialJoinUrl)
                        }
                    )
                }
                // The QR image URL is handed to the UriHandler rather than drawn inline.
                if (event.officialQrImage.isNotBlank()) {
                    RalriRioMetaChip(
                        label = "查看二维码",
                        selected = true,
                        onClick = {
                            uriHandler.openUri(event.officialQrImage)
                        }
                    )
                }
            }

            // Tapping the notice calls onClearNotice. The chip stays until the caller passes a
            // null or blank message.
            if (!noticeMessage.isNullOrBlank()) {
                RalriRioMetaChip(label = noticeMessage, selected = true, onClick = onClearNotice)
            }
            // The error is drawn as plain text in the theme error colour and can appear together
            // with a notice.
            if (!errorMessage.isNullOrBlank()) {
                Text(
                    text = errorMessage,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

        }
    }
}
