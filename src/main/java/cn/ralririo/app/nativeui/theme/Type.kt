package cn.ralririo.app.nativeui.theme

import androidx.compose.material3.Typography

/**
 * No font resource ships with the app: the Material 3 type scale in the system font.
 */
val RalriRioTypography = Typography()
