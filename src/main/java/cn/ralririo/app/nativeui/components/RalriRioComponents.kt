/*
 * Theme-aware Compose building blocks for the app's screens. Every component reads its colours
 * from RalriRioThemeState.visualPalette when it composes, and the card also reads its shadow depth
 * from chromeStyle, so all of them follow whatever theme state is current. The loading screen
 * reuses the chip for its title. The chip and the search field share PillShape, and both text
 * fields take their colours from ralriRioFieldColors, so focus styling stays the same across
 * inputs.
 */
package cn.ralririo.app.nativeui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.ralririo.app.nativeui.theme.RalriRioThemeState

/**
 * The 50 is a percentage, so the corner radius is half the shorter side and both ends are fully
 * round. The chip uses this shape for its outline and its clip, and the search field uses it for
 * its outline.
 */
private val PillShape = RoundedCornerShape(50)

/** Full-screen loader: the section title as an accent pill, a spinner and the message below. */
@Composable
fun RalriRioBrandedLoadingScreen(
    message: String,
    modifier: Modifier = Modifier,
    title: String,
) {
    val palette = RalriRioThemeState.visualPalette
    Box(
        modifier = modifier.fillMaxSize().background(palette.backgroundPrimary),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The title chip gets no onClick, so it only displays; emphasized gives it the accent
            // tint and border.
            RalriRioMetaChip(label = title, emphasized = true)
            // No progress value is passed, so the spinner is indeterminate and runs until the
            // caller stops showing this screen.
            CircularProgressIndicator(color = palette.accentPrimary, trackColor = palette.surfaceSoft)
            Text(
                text = message,
                style = MaterialTheme.typography.bodyMedium,
                color = palette.textMuted,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * A card surface. Emphasized cards sit on the pop surface and take the chrome style's
 * highlighted shadow; with onClick the whole card is one tap target.
 */
@Composable
fun RalriRioSurfaceCard(
    modifier: Modifier = Modifier,
    emphasized: Boolean = false,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val palette = RalriRioThemeState.visualPalette
    val chromeStyle = RalriRioThemeState.chromeStyle
    // The container colour and the shadow depth both follow emphasized; the 1dp subtle border is
    // the same either way.
    val color = if (emphasized) palette.surfacePop else palette.surfaceCard
    val elevation = if (emphasized) chromeStyle.highlightedCardShadowElevation else chromeStyle.cardShadowElevation
    val border = BorderStroke(1.dp, palette.borderSubtle)
    // The onClick overload of Surface needs a non-null handler, so the branch picks it. Without a
    // handler the card gets no click handling or ripple.
    if (onClick != null) {
        Surface(
            onClick = onClick,
            modifier = modifier,
            shape = MaterialTheme.shapes.medium,
            color = color,
            contentColor = palette.textPrimary,
            shadowElevation = elevation,
            border = border,
            content = content,
        )
    } else {
        Surface(
            modifier = modifier,
            shape = MaterialTheme.shapes.medium,
            color = color,
            contentColor = palette.textPrimary,
            shadowElevation = elevation,
            border = border,
            content = content,
        )
    }
}

/**
 * A pill label. selected fills it with the accent, emphasized tints it, muted sinks it into the
 * soft surface (first that holds wins). It is clickable only when onClick is set and enabled.
 */
@Composable
fun RalriRioMetaChip(
    label: String,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    emphasized: Boolean = false,
    muted: Boolean = false,
    compact: Boolean = false,
    enabled: Boolean = true,
    onClick: (() -> Unit)? = null,
) {
    val palette = RalriRioThemeState.visualPalette
    // Example: selected with muted gives the primary container and onPrimary text; muted applies
    // only when neither selected nor emphasized is set.
    val container = when {
        selected -> MaterialTheme.colorScheme.primary
        // At 14% alpha the accent becomes a light tint, and the accent itself is used at full
        // strength for the text.
        emphasized -> palette.accentPrimary.copy(alpha = 0.14f)
        muted -> palette.surfaceSoft
        else -> palette.surfacePop
    }
    val contentColor = when {
        selected -> MaterialTheme.colorScheme.onPrimary
        emphasized -> palette.accentPrimary
        muted -> palette.textMuted
        else -> palette.textPrimary
    }
    // The border ranks the flags differently from the colours. Muted beats emphasized here, so a
    // chip that is both emphasized and muted has the tinted container but no border.
    val border = when {
        selected || muted -> null
        emphasized -> BorderStroke(1.dp, palette.accentPrimary.copy(alpha = 0.4f))
        else -> BorderStroke(1.dp, palette.borderSubtle)
    }
    // The clip comes before clickable so the ripple stays inside the pill.
    val clickModifier = if (onClick != null) Modifier.clickable(enabled = enabled, onClick = onClick) else Modifier
    // The 0.6 alpha applies whenever enabled is false, even on a chip with no onClick, so such a
    // chip is faded but has no click behaviour either way.
    Surface(
        modifier = modifier.alpha(if (enabled) 1f else 0.6f).clip(PillShape).then(clickModifier),
        shape = PillShape,
        color = container,
        contentColor = contentColor,
        border = border,
    ) {
        // A single line with an ellipsis keeps the pill one row high; long labels are cut off
        // rather than wrapped. Compact uses 10/5dp padding and labelMedium, otherwise it is 14/8dp
        // and labelLarge.
        Text(
            text = label,
            modifier = Modifier.padding(
                horizontal = if (compact) 10.dp else 14.dp,
                vertical = if (compact) 5.dp else 8.dp,
            ),
            style = if (compact) MaterialTheme.typography.labelMedium else MaterialTheme.typography.labelLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * A full-width outlined field. compact only changes the text style, and the placeholder uses the
 * same style, so placeholder and typed text stay the same size.
 */
@Composable
fun RalriRioInputField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    singleLine: Boolean = true,
    compact: Boolean = false,
) {
    val textStyle = if (compact) MaterialTheme.typography.bodyMedium else MaterialTheme.typography.bodyLarge
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        textStyle = textStyle,
        placeholder = { Text(text = placeholder, style = textStyle) },
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        singleLine = singleLine,
        shape = MaterialTheme.shapes.small,
        colors = ralriRioFieldColors(),
    )
}

/**
 * Always single-line and pill-shaped, with a decorative search icon that has no content
 * description. The keyboard shows a Search key by default, but pressing it does nothing unless
 * keyboardActions supplies onSearch.
 */
@Composable
fun RalriRioSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        placeholder = { Text(text = placeholder) },
        leadingIcon = { Icon(imageVector = Icons.Rounded.Search, contentDescription = null) },
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        shape = PillShape,
        colors = ralriRioFieldColors(),
    )
}

/**
 * Text and container colours are the same focused or unfocused, so focus shows only through the
 * accent border, cursor and leading icon. Colours not listed here, such as error and disabled,
 * keep the OutlinedTextFieldDefaults values.
 */
@Composable
private fun ralriRioFieldColors(): TextFieldColors {
    val palette = RalriRioThemeState.visualPalette
    return OutlinedTextFieldDefaults.colors(
        focusedTextColor = palette.textPrimary,
        unfocusedTextColor = palette.textPrimary,
        focusedContainerColor = palette.surfacePop,
        unfocusedContainerColor = palette.surfacePop,
        cursorColor = palette.accentPrimary,
        focusedBorderColor = palette.accentPrimary,
        unfocusedBorderColor = palette.borderSubtle,
        focusedLeadingIconColor = palette.accentPrimary,
        unfocusedLeadingIconColor = palette.textMuted,
        focusedPlaceholderColor = palette.textMuted,
        unfocusedPlaceholderColor = palette.textMuted,
    )
}
