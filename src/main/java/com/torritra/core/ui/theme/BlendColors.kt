package com.torritra.core.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp

/** The colour halfway between [first] and [second]. */
fun blendColors(first: Color, second: Color): Color = lerp(first, second, 0.5f)
