/*
 * Renders a rounded, bordered floating navigation bar whose contents come entirely from an ordered
 * list of slots. Each slot becomes one equal-width cell in a single row. A slot flagged as the
 * primary action draws a centered add button wired to onPrimaryActionClick. Any other slot draws
 * its destination's icon and label, wired to onDestinationClick. No selection state is stored
 * here: a cell is highlighted only while the caller passes a route equal to its destination's
 * route. Sizes and shadows come from the shared theme state and token objects.
 */
package cn.ralririo.app.nativeui.chrome

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.ralririo.app.nativeui.AppDestination
import cn.ralririo.app.nativeui.theme.RalriRioThemeState
import cn.ralririo.app.nativeui.theme.RalriRioVisualTokens

/**
 * An empty slots list still draws the empty bordered bar. A null currentDestinationRoute matches
 * no non-null route, so no cell is highlighted.
 */
@Composable
fun FloatingBottomBar(
    currentDestinationRoute: String?,
    slots: List<FloatingShellSlot>,
    onDestinationClick: (AppDestination) -> Unit,
    onPrimaryActionClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The style is read once per composition and feeds both the bar shadow and the primary button
    // shadow.
    val chromeStyle = RalriRioThemeState.chromeStyle
    // The border is 1dp wide and uses the outline color at 78% alpha.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(RalriRioVisualTokens.floatingIslandRadius),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = chromeStyle.floatingShadowElevation,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.78f)),
    ) {
        // Each cell's height is the spec bar height minus 8dp of vertical padding on each side.
        // Neighbouring cells are 6dp apart.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(RalriRioShellChromeSpec.bottomBarHeight)
                    .padding(
                        horizontal = RalriRioShellChromeSpec.bottomBarInternalPadding,
                        vertical = 8.dp,
                    ),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Slot order is the left-to-right order. Every cell has weight 1, so five slots split
            // the width left after four 6dp gaps into equal fifths.
            slots.forEach { slot ->
                if (slot.isPrimaryAction) {
                    // The Box fills the whole weighted cell, so the smaller button sits centered
                    // in it. Destination cells instead fill their cell.
                    Box(
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                        contentAlignment = Alignment.Center,
                    ) {
                        Surface(
                            modifier =
                                Modifier
                                    .clickable(onClick = onPrimaryActionClick),
                            shape = RoundedCornerShape(18.dp),
                            color = MaterialTheme.colorScheme.primary,
                            shadowElevation = chromeStyle.primaryActionShadowElevation,
                        ) {
                            // The description is a fixed accessibility label. With the standard
                            // 24dp icon and 10dp padding on each side, the button is about 44dp
                            // square.
                            Icon(
                                imageVector = Icons.Rounded.Add,
                                contentDescription = "发布",
                                modifier = Modifier.padding(10.dp),
                                tint = MaterialTheme.colorScheme.onPrimary,
                            )
                        }
                    }
                } else {
                    // A non-primary slot must carry a destination. A null destination makes
                    // requireNotNull throw IllegalArgumentException during composition.
                    val destination = requireNotNull(slot.destination)
                    // Selection is decided by exact equality between the current route and this
                    // destination's route.
                    val selected = currentDestinationRoute == destination.route
                    // Clipping comes before background and clickable, so both the highlight fill
                    // and the click ripple stay inside the rounded corners. Padding comes after
                    // clickable, so the whole cell, padding included, is tappable.
                    Column(
                        modifier =
                            Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .clip(RoundedCornerShape(RalriRioShellChromeSpec.bottomItemCornerRadius))
                                .background(
                                    if (selected) {
                                        MaterialTheme.colorScheme.surfaceVariant
                                    } else {
                                        Color.Transparent
                                    },
                                )
                                .clickable { onDestinationClick(destination) }
                                .padding(horizontal = 4.dp, vertical = 6.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The label also serves as the icon's content description.
                        Icon(
                            imageVector = destination.icon,
                            contentDescription = destination.label,
                            tint =
                                if (selected) {
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    MaterialTheme.colorScheme.onSurfaceVariant
                                },
                        )
                        // One line with an ellipsis keeps a long label from overflowing the
                        // fixed-height cell.
                        Text(
                            text = destination.label,
                            style = MaterialTheme.typography.labelSmall,
                            color =
                                if (selected) {
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    MaterialTheme.colorScheme.onSurfaceVariant
                                },
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}
