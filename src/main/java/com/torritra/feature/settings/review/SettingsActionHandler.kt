package com.torritra.feature.settings.review

import androidx.fragment.app.viewModels
import com.torritra.feature.settings.SettingsAdapter
import com.torritra.feature.settings.ViewKeys

/** A switch of the review settings turns its activity on or off. */
class SettingsActionHandler(private val fragment: ReviewSettingsFragment) : SettingsAdapter.Listener {
    override fun onSelect(key: ViewKeys) {}

    override fun onToggle(key: ViewKeys, isChecked: Boolean) {
        fragment.viewModels<ReviewSettingsViewModel>().value.setActive(key, isChecked)
    }
}
