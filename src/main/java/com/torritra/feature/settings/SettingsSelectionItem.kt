package com.torritra.feature.settings

import androidx.annotation.StringRes
import com.torritra.core.model.FeedTopic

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
    ) : SettingsSelectionItem() {
        /** The form of the lists that name the shown text [label], the saved value [type] and its label [value]. */
        constructor(key: ViewKeys, label: String, type: String, isSelected: Boolean, @StringRes value: Int) :
            this(key = key, text = label, value = type, isSelected = isSelected, textRes = value)

        companion object {
            /** The form of the lists that name the key [name], the shown text [value], the saved one [desc] and its label [position]. */
            operator fun invoke(name: ViewKeys, value: String, desc: String, selected: Boolean, @StringRes position: Int) =
                Item(key = name, text = value, value = desc, isSelected = selected, textRes = position)
        }
    }

    /** A reader font named [label] (in its typeface [type]); [value] is its download's progress. */
    data class Font(val key: ViewKeys, val label: String, val type: String, val isSelected: Boolean, val value: Int) : SettingsSelectionItem()

    /** A heading over the rows after it. */
    data class Header(@StringRes val title: Int) : SettingsSelectionItem()

    /** A topic of the feed, on ([isSelected]) or off; a tap turns it over. */
    data class TopicUpdate(val key: ViewKeys, val text: String, val isSelected: Boolean, val topic: FeedTopic) : SettingsSelectionItem()

    /** A setting of the list that is on or off ([value]). */
    data class Switch(val key: ViewKeys, val value: Boolean) : SettingsSelectionItem()
}

/** The form of the lists that name the key [viewKey], the shown text [description], the saved one [term] and its label [payload]. */
operator fun SettingsSelectionItem.Item.Companion.invoke(
    viewKey: ViewKeys, description: String, term: String, selected: Boolean, @StringRes payload: Int,
) = SettingsSelectionItem.Item(key = viewKey, text = description, value = term, isSelected = selected, textRes = payload)
