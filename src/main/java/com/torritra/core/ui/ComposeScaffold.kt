/*
 * Wraps Compose content in the app theme, light or dark as the caller asks, on a surface that
 * fills the screen in the theme's background color.
 */
package com.torritra.core.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.torritra.core.ui.theme.AppTheme
import com.torritra.core.ui.theme.LocalAppColors

/** A Compose screen inside the app's theme, on the theme's background. */
@Composable
fun ComposeScaffold(darkTheme: Boolean, content: @Composable () -> Unit) {
    AppTheme(darkTheme) {
        Surface(modifier = Modifier.fillMaxSize(), color = LocalAppColors.current.background) {
            content()
        }
    }
}
