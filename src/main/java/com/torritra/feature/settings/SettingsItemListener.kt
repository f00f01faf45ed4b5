package com.torritra.feature.settings

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController

/** What a tap on a row of the settings screen does: opens the setting's choices or its edit sheet. */
class SettingsItemListener(private val fragment: SettingsFragment) : SettingsAdapter.Listener {
    override fun onSelect(key: ViewKeys) {
        val navController = fragment.findNavController()
        when (key) {
            ViewKeys.CardsPerSession -> navController.navigate(
                SettingsFragmentDirections.actionSettingsToEdit(fragment.getString(R.string.settings_cards_per_session), key),
            )
            ViewKeys.UserLogOut -> fragment.viewModels<SettingsViewModel>().value.logout()
            ViewKeys.Theme, ViewKeys.InterfaceLanguage, ViewKeys.TimezoneAlert, ViewKeys.DailyGoal, ViewKeys.Topics ->
                navController.navigate(SettingsFragmentDirections.actionSettingsToSelection(key))
            ViewKeys.DictionaryLocale -> navController.navigate(R.id.dictionariesManageFragment)
            ViewKeys.DailyTorriTra -> navController.navigate(R.id.notificationsSettingsFragment)
            else -> Unit
        }
    }

    // No row of the settings screen is a switch: the first commit's switches are the reader sheet's
    // (ReaderSettingsListener) and the review settings'.
    override fun onToggle(key: ViewKeys, isChecked: Boolean) {}
}
