package com.torritra.feature.settings

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController

/**
 * What the reader settings' rows do: sliders step the size or spacing, switches save their
 * setting, options and dropdowns open their choices.
 */
class ReaderSettingsListener(private val fragment: ReaderSettingsFragment) : SettingsAdapter.Listener {
    override fun onSelect(key: ViewKeys) {
        fragment.findNavController().navigate(R.id.settingsSelectionFragment, SettingsSelectionFragmentArgs(key).toBundle())
    }

    override fun onToggle(key: ViewKeys, isChecked: Boolean) {
        fragment.viewModels<ReaderSettingsViewModel>().value.onToggle(key, isChecked)
    }

    /** A dictionary language's row takes it off; the other options open their choices. */
    override fun onOption(item: SettingsItem.Option) {
        if (item.key == ViewKeys.DictionaryLocale) {
            fragment.viewModels<ReaderSettingsViewModel>().value.removeDictionaryLanguage(item.value)
        } else {
            super.onOption(item)
        }
    }

    override fun onSlide(key: ViewKeys, progress: Int) {
        fragment.viewModels<ReaderSettingsViewModel>().value.onSlide(key, progress)
    }
}
