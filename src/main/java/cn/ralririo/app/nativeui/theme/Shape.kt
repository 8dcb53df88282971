/*
 * Turns the token radii into Material rounded shapes; extraSmall and extraLarge are not passed, so
 * they keep Material's defaults.
 */
package cn.ralririo.app.nativeui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes

val RalriRioShapes = Shapes(
    small = RoundedCornerShape(RalriRioVisualTokens.baseRadius),
    medium = RoundedCornerShape(RalriRioVisualTokens.cardRadius),
    large = RoundedCornerShape(RalriRioVisualTokens.floatingIslandRadius),
)
