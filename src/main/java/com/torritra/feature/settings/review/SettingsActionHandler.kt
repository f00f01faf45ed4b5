package com.torritra.feature.settings.review

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.torritra.feature.settings.R
import com.torritra.feature.settings.SettingsAdapter
import com.torritra.feature.settings.SettingsEditFragmentArgs
import com.torritra.feature.settings.ViewKeys

/** A switch of the review settings turns its activity on or off; cards per session is edited in its sheet. */
class SettingsActionHandler(private val fragment: ReviewSettingsFragment) : SettingsAdapter.Listener {
    /** Cards per session opens its edit sheet. */
    override fun onSelect(key: ViewKeys) {
        if (key == ViewKeys.CardsPerSession) {
            fragment.findNavController().navigate(
                R.id.settingsEditFragment,
                SettingsEditFragmentArgs(fragment.getString(R.string.settings_cards_per_session), key).toBundle(),
            )
        }
    }

    override fun onToggle(key: ViewKeys, isChecked: Boolean) {
        fragment.viewModels<ReviewSettingsViewModel>().value.setActive(key, isChecked)
    }
}
