package com.torritra.core.ui

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import com.torritra.core.ui.theme.LocalAppColors

/** A loading placeholder: a solid shape in the overlay colour. */
fun Modifier.skeleton(): Modifier = composed { background(LocalAppColors.current.overlay) }
