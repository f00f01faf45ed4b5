/*
 * Positive-button handler for the not-enough-points dialog that emits a points-settings web
 * address to the view model's external URL flow.
 */
package com.torritra.feature.collections

import android.content.DialogInterface

class OpenPointsSettingsListener(
    private val fragment: CollectionFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The address's first path segment is the active dictionary locale's code, or en when none
        // is active; a later segment is the active language code.
        val activeLanguage = fragment.viewModel.userSessionDelegate.dictionaryLocaleActive.value

        fragment.viewModel.externalUrl.tryEmit(
            "https://www.languageapp.example/${activeLanguage?.code ?: "en"}/learn/${fragment.viewModel.userSessionDelegate.activeLanguageCode}/web/settings/points"
        )
    }
}
