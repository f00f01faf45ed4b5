package com.torritra.feature.settings

import androidx.annotation.StringRes

/** A row of the selection screen: one choice of the setting that [Item.key] names. */
sealed class SettingsSelectionItem {
    /** [value] is what is saved when the row is picked; [text] (or [textRes]) is what it shows. */
    data class Item(
        val key: ViewKeys,
        val text: String = "",
        val value: String,
        val isSelected: Boolean,
        val order: Int = 0,
        @StringRes val textRes: Int = 0,
    ) : SettingsSelectionItem()
}
