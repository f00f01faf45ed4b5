/*
 * Defines the app's colours, spacings, sizes, corner shapes and text styles, and hands them to
 * Compose screens through composition locals. The AppTheme composable picks the light or dark
 * colour set, builds a Material 3 colour scheme from it, provides all five locals and then wraps
 * the content in MaterialTheme. Screens read the values through the AppTheme object's getters, or
 * through spacing() and appColors(). Outside an AppTheme, each local falls back to its default:
 * LightColors, or a default-built Spacing, Dimens, AppShapes or AppTypography.
 */
package com.torritra.core.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The app's colours as the Compose screens read them. */
data class AppColors(
    val background: Color,
    val accent: Color,
    val onAccent: Color,
    val overlay: Color,
    val iconTint: Color,
    val tabIndicator: Color,
    val itemBackground: Color,
    val primaryBackground: Color,
    val secondaryBackground: Color,
    val card: Color,
    val selectedCard: Color,
    val primary: Color,
)

/**
 * The light colour set. It is also the default of LocalAppColors, so a composable read outside
 * AppTheme gets these colours.
 */
private val LightColors = AppColors(
    background = Color(0xFFFFFFFF), accent = Color(0xFF1E88E5), onAccent = Color(0xFFFFFFFF),
    overlay = Color(0x99000000), iconTint = Color(0xFF424242), tabIndicator = Color(0xFF1E88E5),
    itemBackground = Color(0xFFF2F4F7), primaryBackground = Color(0xFFFFFFFF),
    secondaryBackground = Color(0xFFF2F4F7), card = Color(0xFFF2F4F7), selectedCard = Color(0xFFD6E8FB),
    primary = Color(0xFF1E88E5),
)

/**
 * The dark colour set, which AppTheme uses when darkTheme is true. Its overlay value is the same
 * as in the light set.
 */
private val DarkColors = AppColors(
    background = Color(0xFF121212), accent = Color(0xFF64B5F6), onAccent = Color(0xFF0D2A45),
    overlay = Color(0x99000000), iconTint = Color(0xFFE0E0E0), tabIndicator = Color(0xFF64B5F6),
    itemBackground = Color(0xFF1F2329), primaryBackground = Color(0xFF121212),
    secondaryBackground = Color(0xFF1F2329), card = Color(0xFF1F2329), selectedCard = Color(0xFF24415E),
    primary = Color(0xFF64B5F6),
)

/** The spaces between and around the Compose screens' parts. */
data class Spacing(
    val small: Dp = 8.dp,
    val itemSpacing: Dp = 12.dp,
    val textSpacing: Dp = 4.dp,
    val rowSpacing: Dp = 8.dp,
    val imageSpacing: Dp = 12.dp,
    val verticalPadding: Dp = 16.dp,
    val horizontalPadding: Dp = 16.dp,
    val screenPadding: Dp = 16.dp,
    val iconSize: Dp = 24.dp,
    val stepIconSize: Dp = 32.dp,
    val stepSpacing: Dp = 12.dp,
)

/** The app's fixed sizes. */
data class Dimens(
    val xs: Dp = 4.dp,
    val sm: Dp = 8.dp,
    val spacing: Dp = 12.dp,
    val screenPadding: Dp = 16.dp,
    val buttonPadding: Dp = 12.dp,
    val fieldSpacing: Dp = 12.dp,
    val messageSpacing: Dp = 8.dp,
    val largeSpacing: Dp = 48.dp,
    val grid_1: Dp = 4.dp,
    val grid_2: Dp = 8.dp,
    val grid_3: Dp = 12.dp,
)

/**
 * Corner shapes from 4 to 16 dp. Screens reach them only through AppTheme.shapes, because
 * LocalShapes is private.
 */
data class AppShapes(
    val small: Shape = RoundedCornerShape(4.dp),
    val medium: Shape = RoundedCornerShape(8.dp),
    val item: Shape = RoundedCornerShape(12.dp),
    val rounded: Shape = RoundedCornerShape(16.dp),
)

/**
 * Text styles reached only through AppTheme.typography. They are separate from
 * MaterialTheme.typography, which AppTheme leaves at its defaults.
 */
data class AppTypography(
    val labelMedium: TextStyle = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium),
    val title: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium),
    val header: TextStyle = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold),
)

/**
 * The static locals recompose everything under a provider when their value changes, instead of
 * tracking each reader. The lambda gives the value used when no AppTheme is above the reader.
 */
val LocalAppColors = staticCompositionLocalOf { LightColors }
val LocalSpacing = staticCompositionLocalOf { Spacing() }
val LocalDimens = staticCompositionLocalOf { Dimens() }
/**
 * The shapes and typography locals are private, so the AppTheme object's getters are the only way
 * to read them.
 */
private val LocalShapes = staticCompositionLocalOf { AppShapes() }
private val LocalTypography = staticCompositionLocalOf { AppTypography() }

/**
 * Shorthand for LocalSpacing.current. It can be ReadOnlyComposable because it only reads a local.
 */
@Composable
@ReadOnlyComposable
fun spacing(): Spacing = LocalSpacing.current

/**
 * Shorthand for LocalAppColors.current, so it gives the light set outside AppTheme.
 */
@Composable
@ReadOnlyComposable
fun appColors(): AppColors = LocalAppColors.current

/** The theme's values inside [AppTheme]. */
object AppTheme {
    /**
     * Each getter reads the current local on every call, so the value comes from the nearest
     * provider above the caller.
     */
    val colors: AppColors
        @Composable @ReadOnlyComposable get() = LocalAppColors.current
    val dimensions: Dimens
        @Composable @ReadOnlyComposable get() = LocalDimens.current
    val shapes: AppShapes
        @Composable @ReadOnlyComposable get() = LocalShapes.current
    val typography: AppTypography
        @Composable @ReadOnlyComposable get() = LocalTypography.current
}

/** The app's Compose theme: Material 3 with the app's colours, spaces, shapes and type. */
@Composable
fun AppTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // darkTheme follows the system setting unless the caller passes a value.
    val colors = if (darkTheme) DarkColors else LightColors
    // Only primary, background and surface are set from the app's colours, and surface takes the
    // background colour. Every other Material role keeps the scheme's default.
    val scheme = if (darkTheme) {
        darkColorScheme(primary = colors.primary, background = colors.background, surface = colors.background)
    } else {
        lightColorScheme(primary = colors.primary, background = colors.background, surface = colors.background)
    }
    // Spacing, Dimens, AppShapes and AppTypography are provided as fresh default instances, equal
    // to their fallbacks. Only the colours differ between themes.
    CompositionLocalProvider(
        LocalAppColors provides colors,
        LocalSpacing provides Spacing(),
        LocalDimens provides Dimens(),
        LocalShapes provides AppShapes(),
        LocalTypography provides AppTypography(),
    ) {
        // MaterialTheme sits inside the provider, so the content sees both the app's locals and
        // the Material scheme.
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
