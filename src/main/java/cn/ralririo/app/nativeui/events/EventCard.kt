/*
 * Renders one CommunityEvent as a clickable card in Compose. A status badge is computed once, and
 * its schedule (or a fallback summary) feeds the time chips. Whether imageUrl is blank decides
 * where the status, location and pinned pills go: they are laid over the image when there is one,
 * or placed at the top of the text body when there is not. Taps leave the card through two
 * callbacks: onOpenDetail receives the event id, and onOpenUrl receives either the join URL or the
 * QR image URL.
 */
package cn.ralririo.app.nativeui.events

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.ralririo.app.data.CommunityEvent
import cn.ralririo.app.nativeui.components.RalriRioMetaChip
import cn.ralririo.app.nativeui.components.RalriRioSurfaceCard
import coil.compose.AsyncImage

/**
 * Stateless card, so the caller owns navigation: the card never opens anything itself and only
 * reports event.id or a URL string through the two lambdas.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun EventCard(
    event: CommunityEvent,
    onOpenDetail: (String) -> Unit,
    onOpenUrl: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Nullable: when it is null, no status pill is drawn in either layout, but the location pill
    // still appears.
    val status = getEventStatusBadge(event)
    // Reuses the schedule carried by the badge when there is one, so the chips match the badge;
    // getEventScheduleSummary runs only when status is null.
    val schedule = status?.schedule ?: getEventScheduleSummary(event)

    // Arguments are positional; the third is a lambda that opens the detail page for event.id, the
    // same action the image overlay triggers.
    RalriRioSurfaceCard(
        modifier.fillMaxWidth(),
        true,
        { onOpenDetail(event.id) }
    ) {
        // Zero spacing keeps the image flush against the padded body below it.
        Column(verticalArrangement = Arrangement.spacedBy(0.dp), horizontalAlignment = Alignment.Start) {
            // This check and the isBlank check in the body are exact complements, so the pills
            // render exactly once; changing one without the other duplicates or drops them.
            if (event.imageUrl.isNotBlank()) {
                // Box children stack in declaration order, so the clickable overlay declared last
                // sits above the image and pills and catches a tap anywhere in the 208dp area.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(208.dp)
                ) {
                    // The image is removed from the semantics tree, and Crop fills the
                    // fixed-height box, trimming whatever does not fit the aspect ratio.
                    AsyncImage(
                        model = event.imageUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize().clearAndSetSemantics {},
                        contentScale = ContentScale.Crop
                    )
                    // The status and location pills share one row at the top-left; the pinned pill
                    // is placed on its own so it can sit at the opposite corner.
                    Row(
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(14.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        status?.let {
                            EventPill(label = it.label, tone = it.tone)
                        }

                        EventSecondaryPill(
                            label = formatLocationTypeLabel(event.locationType)
                        )
                    }

                    // Aligned TopEnd with the same 14dp inset as the left row, so the two corners
                    // mirror each other.
                    if (event.pinned) {
                        EventSecondaryPill(
                            label = "置顶",
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(14.dp)
                        )
                    }

                    // Transparent overlay that makes the whole image open the detail page
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .testTag("event-card:image:${event.id}")
                            .clickable { onOpenDetail(event.id) }
                    )
                }
            }

            // Holds all text content; its 14dp spacing separates every block below.
            Column(
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 18.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Image-less layout: the pills wrap in a FlowRow here instead of overlaying a
                // picture.
                if (event.imageUrl.isBlank()) {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        status?.let {
                            EventPill(label = it.label, tone = it.tone)
                        }

                        EventSecondaryPill(
                            label = formatLocationTypeLabel(event.locationType)
                        )

                        if (event.pinned) {
                            EventSecondaryPill(label = "置顶")
                        }
                    }
                }

                // The type chip is always shown; the joined and badge chips are added only when
                // they apply, and badgeId is shown as-is without formatting.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    RalriRioMetaChip(label = formatEventTypeLabel(event.type))
                    if (event.isJoined) {
                        RalriRioMetaChip(label = "已报名", emphasized = true)
                    }
                    if (event.badgeId.isNotBlank()) {
                        RalriRioMetaChip(label = event.badgeId)
                    }
                }

                // The title is capped at two lines with an ellipsis so long titles cannot stretch
                // the card.
                Text(
                    text = event.title,
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )

                if (event.description.isNotBlank()) {
                    Text(
                        text = event.description,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 4,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // A blank displayText skips the chip, so this row can hold just the
                    // participant chip.
                    if (schedule.displayText.isNotBlank()) {
                        RalriRioMetaChip(label = schedule.displayText)
                    }

                    // countdownText is read only when showCountdown is true; the chip is marked
                    // selected to stand apart from the plain date chip.
                    if (schedule.showCountdown) {
                        RalriRioMetaChip(
                            label = "剩余 ${schedule.countdownText}",
                            selected = true
                        )
                    }

                    if (event.reward.isNotBlank()) {
                        RalriRioMetaChip(
                            label = event.reward,
                            emphasized = true
                        )
                    }

                    // Always shown, even when participants is 0, so this row is never empty.
                    RalriRioMetaChip(label = "${event.participants} 人参与")
                }

                when {
                    // This when has no else: the post-join guide wins, the participation body is
                    // used only when the guide is blank, and when both are blank nothing is drawn.
                    event.postJoinGuide.isNotBlank() -> Text(
                        text = event.postJoinGuide,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 4,
                        overflow = TextOverflow.Ellipsis
                    )

                    // When detailConfig is null, isNullOrBlank is true, so this branch is skipped;
                    // orEmpty only satisfies the non-null parameter, since the guard already
                    // ensures text exists.
                    !event.detailConfig?.participationBody.isNullOrBlank() -> Text(
                        text = event.detailConfig?.participationBody.orEmpty(),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 4,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // If officialJoinLabel is blank, a default label is used; the chip passes the
                    // raw URL to onOpenUrl.
                    if (event.officialJoinUrl.isNotBlank()) {
                        RalriRioMetaChip(
                            label = event.officialJoinLabel.ifBlank { "官方入口" },
                            emphasized = true,
                            onClick = { onOpenUrl(event.officialJoinUrl) }
                        )
                    }

                    // The QR image address goes through the same onOpenUrl callback as the join
                    // link, so the caller decides how to show it.
                    if (event.officialQrImage.isNotBlank()) {
                        RalriRioMetaChip(
                            label = "报名二维码",
                            selected = true,
                            onClick = { onOpenUrl(event.officialQrImage) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Status pill whose colours follow the tone; UPCOMING and ENDED share the surface background and
 * differ only in text colour, with ENDED using the muted onSurfaceVariant.
 */
@Composable
private fun EventPill(
    label: String,
    tone: EventStatusTone,
    modifier: Modifier = Modifier
) {
    val backgroundColor = when (tone) {
        EventStatusTone.ONGOING -> MaterialTheme.colorScheme.primary
        EventStatusTone.UPCOMING -> MaterialTheme.colorScheme.surface
        EventStatusTone.ENDED -> MaterialTheme.colorScheme.surface
    }
    val textColor = when (tone) {
        EventStatusTone.ONGOING -> MaterialTheme.colorScheme.onPrimary
        EventStatusTone.UPCOMING -> MaterialTheme.colorScheme.onSurface
        EventStatusTone.ENDED -> MaterialTheme.colorScheme.onSurfaceVariant
    }

    Text(
        text = label,
        modifier = modifier
            .background(color = backgroundColor, shape = RoundedCornerShape(999.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        style = MaterialTheme.typography.labelMedium,
        color = textColor
    )
}

/**
 * Neutral pill used for the location and pinned labels in both layouts. Its fixed white background
 * at 0.88 alpha does not change with the theme, while its text uses onSurface.
 */
@Composable
private fun EventSecondaryPill(
    label: String,
    modifier: Modifier = Modifier
) {
    Text(
        text = label,
        modifier = modifier
            .background(color = Color.White.copy(alpha = 0.88f), shape = RoundedCornerShape(999.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        style = MaterialTheme.typography.labelMedium,
        color = MaterialTheme.colorScheme.onSurface
    )
}
