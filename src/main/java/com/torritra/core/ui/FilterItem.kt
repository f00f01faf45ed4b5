package com.torritra.core.ui

import androidx.annotation.StringRes

/**
 * A row of a filter or choice list: its label (a string resource, else [title]), the [value] that
 * choosing it selects, and whether it is selected. [type] tells rows that look apart, such as the
 * "all" row, from the others.
 */
data class FilterItem(
    val type: Int,
    @StringRes val titleRes: Int?,
    val title: String?,
    val value: String,
    val selected: Boolean,
) {
    val labelRes: Int? get() = titleRes
    val label: String? get() = title
    val key: String get() = value
    val isSelected: Boolean get() = selected
}
