/*
 * Shows a bottom sheet for editing one setting. The navigation arguments supply the title and the
 * setting key. The key decides the keyboard here and, through the view model's saved state, which
 * preference is written. Save hands the raw text to the view model and closes the sheet, while
 * cancel only closes it.
 */
package com.torritra.feature.settings

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torritra.feature.settings.databinding.FragmentSettingsEditBinding
import com.torritra.core.ui.viewBinding
import com.torritra.core.ui.BaseBottomSheetFragment
import dagger.hilt.android.AndroidEntryPoint
import settingsedit.SettingsEditViewModel

@AndroidEntryPoint(BaseBottomSheetFragment::class)
class SettingsEditFragment : Hilt_SettingsEditFragment() {

    private val binding by viewBinding(FragmentSettingsEditBinding::bind)

    private val viewModel: SettingsEditViewModel by viewModels()

    /**
     * Holds title and viewKey. The view model reads the same viewKey from its SavedStateHandle, so
     * both sides act on the key passed in navigation.
     */
    private val args by navArgs<SettingsEditFragmentArgs>()

    override fun getTheme(): Int = R.style.ThemeOverlay_TorriTra_BottomSheetDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_settings_edit, container, false)
    }

    override fun onViewCreated(view: View) {
        // Let the sheet open almost to the full screen height
        dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let { bottomSheet ->
            val bhvr = BottomSheetBehavior.from(bottomSheet)
            // On a 2000-pixel-tall display the peek height is 1800 pixels, so the collapsed sheet
            // already covers most of the screen.
            bhvr.peekHeight = resources.displayMetrics.heightPixels - 200
            bhvr.isHideable = true
        }

        binding.titleText.text = args.title
        binding.cancelButton.setOnClickListener { findNavController().popBackStack() }
        // Other keys keep whatever input type the layout sets.
        if (args.viewKey == ViewKeys.CardsPerSession) {
            binding.valueInput.inputType = InputType.TYPE_CLASS_NUMBER
        }
        binding.saveButton.setOnClickListener {
            with(binding) {
                val value = valueInput.text.toString()
                // The update runs in the application's scope, so popping right after (which
                // clears the sheet's view model) does not cancel it.
                viewModel.updatePreference(value)
                findNavController().popBackStack()
            }
        }
    }
}
