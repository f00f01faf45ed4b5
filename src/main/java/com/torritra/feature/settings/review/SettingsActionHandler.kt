package com.torritra.feature.settings.review

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.torritra.feature.settings.R
import com.torritra.feature.settings.SettingsAdapter
import com.torritra.feature.settings.SettingsEditFragmentArgs
import com.torritra.feature.settings.SettingsSelectionFragmentArgs
import com.torritra.feature.settings.ViewKeys

/**
 * The review settings' rows: a switch saves its setting; cards per session is edited in its sheet,
 * a transliteration is chosen on the selection screen, an activity's row opens its settings, and on
 * those the activity's own row asks to reset them.
 */
class SettingsActionHandler(private val fragment: ReviewSettingsFragment) : SettingsAdapter.Listener {
    private val viewModel get() = fragment.viewModels<ReviewSettingsViewModel>().value

    override fun onSelect(key: ViewKeys) {
        val navController = fragment.findNavController()
        when {
            key == ViewKeys.CardsPerSession -> navController.navigate(
                R.id.settingsEditFragment,
                SettingsEditFragmentArgs(fragment.getString(R.string.settings_cards_per_session), key).toBundle(),
            )
            key.name.endsWith("Transliteration") ->
                navController.navigate(R.id.settingsSelectionFragment, SettingsSelectionFragmentArgs(key).toBundle())
            key == viewModel.viewKey -> viewModel.showResetStatusConfirmation.tryEmit(key)
            else -> navController.navigate(R.id.reviewSettingsFragment, ReviewSettingsFragmentArgs(key).toBundle())
        }
    }

    override fun onToggle(key: ViewKeys, isChecked: Boolean) {
        viewModel.onToggle(key, isChecked)
    }
}
