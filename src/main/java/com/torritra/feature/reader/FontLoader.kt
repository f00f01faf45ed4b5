package com.torritra.feature.reader

import android.content.Context
import android.graphics.Typeface

/** The typeface of the reader's font [family], from the device's fonts. */
object FontLoader {
    fun load(family: String, context: Context): Typeface = Typeface.create(family, Typeface.NORMAL)
}
