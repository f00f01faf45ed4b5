package com.torritra.feature.settings.vocabulary

import androidx.core.os.bundleOf
import com.torritra.feature.settings.SettingsAdapter
import com.torritra.feature.settings.ViewKeys

/**
 * A tap on a row of the vocabulary filters opens that filter's choices over them, as a screen of
 * the filters that shares their view model.
 */
class VocabularyFilterItemListener(private val fragment: VocabularyFilterFragment) : SettingsAdapter.Listener {
    override fun onSelect(key: ViewKeys) {
        VocabularyFilterSelectionFragment().apply { arguments = bundleOf("viewKey" to key) }
            .show(fragment.childFragmentManager, null)
    }

    // No row of the vocabulary filters is a switch: the first commit's switches are the reader sheet's
    // (ReaderSettingsListener) and the review settings'.
    override fun onToggle(key: ViewKeys, isChecked: Boolean) {}
}
