/*
 * Shows a bottom sheet where the user enters a new amount for one progress metric and interval,
 * both taken from the navigation arguments. The input switches between hours plus minutes for the
 * listening and speaking metrics and a single word count for the others. On save, the value goes
 * to LanguageProgressUpdateViewModel, which reads the same navigation arguments from its saved
 * state, and the sheet then closes at once.
 */
package com.torritra.feature.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torritra.core.model.language.LanguageProgressMetric
import com.torritra.core.ui.BaseBottomSheetFragment
import com.torritra.core.ui.show
import com.torritra.core.ui.viewBinding
import com.torritra.feature.statistics.databinding.FragmentUpdateLanguageProgressBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseBottomSheetFragment::class)
class LanguageProgressUpdateFragment : Hilt_LanguageProgressUpdateFragment() {
    private val binding by viewBinding(FragmentUpdateLanguageProgressBinding::bind)
    private val viewModel: LanguageProgressUpdateViewModel by viewModels()
    private val navArgs: LanguageProgressUpdateFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_update_language_progress, container, false)
    }

    override fun onViewCreated(view: View) {
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet);

        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(bottomSheet)
            // The peek height is the screen height minus 200 pixels, so the sheet opens almost
            // fully expanded. On a 2000-pixel screen it peeks at 1800.
            behavior.peekHeight = resources.displayMetrics.heightPixels - 200
            behavior.isFitToContents = true
        }

        with(binding) {
            titleText.text = navArgs.title

            // Only the two hour-based metrics use time input. Every other metric is treated as a
            // word count.
            val isTime = when (navArgs.stat) {
                LanguageProgressMetric.ListeningHours -> true
                LanguageProgressMetric.SpeakingHours -> true
                else -> false
            }
            if (isTime) {
                layoutAmount.hint = getString(R.string.hint_hours)
                layoutMinutes.show()
                layoutMinutes.hint = getString(R.string.stats_hint_minutes)
            } else {
                layoutAmount.hint = getString(R.string.hint_words)
            }

            btnCancel.setOnClickListener {
                dismiss()
            }

            btnSave.setOnClickListener {
                val amount = if (isTime) {
                    val hours = binding.inputAmount.text.toString().toIntOrNull() ?: 0
                    val minutes = binding.inputMinutes.text.toString().toIntOrNull() ?: 0
                    // Time is converted to minutes, so 2 hours and 15 minutes give 135.0. Blank or
                    // non-integer fields count as 0, so a decimal such as 1.5 in the hours field
                    // also reads as 0.
                    hours * 60.0 + minutes
                } else {
                    // Word counts are parsed as decimals, and blank or non-numeric input saves
                    // 0.0.
                    binding.inputAmount.text.toString().toDoubleOrNull() ?: 0.0
                }
                viewModel.updateLanguageProgress(navArgs.interval, navArgs.stat, amount)

                // Dismissed straight after handing off to the view model; the save runs in the
                // app's scope, so it outlives the sheet and its view model.
                dismiss()
            }
        }
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }
}
