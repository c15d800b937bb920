package com.obsalor.office.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val LightColors = lightColorScheme(
    primary = Brand,
    onPrimary = Color.White,
    primaryContainer = BrandSoft,
    onPrimaryContainer = Brand,
    secondary = BrandDark,

    background = Color(0xFFF7F8FA),
    surface = Color.White,

    error = Danger
)

/**
 * Background and surface are left unset here, so the Material dark defaults apply. Text on the
 * deep green container is an opaque light green.
 */
private val DarkColors = darkColorScheme(
    primary = Brand,
    onPrimary = Color.White,
    primaryContainer = Color(0xFF003A28),
    onPrimaryContainer = Color(0xFFB2E5D2),
    secondary = BrandDark,

    error = Danger
)

@Composable
fun OfficeTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // The system setting picks the scheme unless the caller passes darkTheme explicitly.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = officeTypography,
        content = content
    )
}
