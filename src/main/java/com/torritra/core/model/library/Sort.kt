package com.torritra.core.model.library

import androidx.annotation.StringRes
import com.torritra.core.model.R

/** How lessons and courses are ordered: [value] is what the server's sortBy takes. */
enum class Sort(val value: String, @StringRes val stringRes: Int) {
    Newest("newest", R.string.sort_newest),
    Position("pos", R.string.sort_position),
}
