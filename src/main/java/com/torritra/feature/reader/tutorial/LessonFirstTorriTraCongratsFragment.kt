/*
 * Shows a bottom-sheet tutorial screen sized to the screen height minus 200dp. It hands clicks on
 * the container and next button to listener objects and colours the marked part of the subtitle.
 * On view creation it clears the view model's tooltip flag each time the view lifecycle reaches
 * CREATED, and it records FirstTorriTra as the current tooltip step.
 */
package com.torritra.feature.reader.tutorial

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torritra.core.model.onboarding.TooltipStep
import com.torritra.feature.reader.R
import com.torritra.feature.reader.databinding.FragmentTooltipsFirstTorritraBinding
import kotlinx.coroutines.launch
import com.torritra.core.ui.BaseBottomSheetFragment
import com.torritra.core.ui.ViewUtils
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseBottomSheetFragment::class)
class LessonFirstTorriTraCongratsFragment : Hilt_LessonFirstTorriTraCongratsFragment() {
  private val binding by ViewUtils.viewBinding(this, FragmentTooltipsFirstTorritraBinding::bind)

  private val viewModel: FirstLingQTooltipViewModel by viewModels()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    return inflater.inflate(R.layout.fragment_tooltips_first_torritra, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    dialog?.findViewById<View?>(com.google.android.material.R.id.design_bottom_sheet)?.let { bottomSheet ->
      val behavior = BottomSheetBehavior.from(bottomSheet)
      val displayMetrics = resources.displayMetrics
      // Peek height and root height use the same value, for example 2400px minus 200dp at density
      // 3 gives 1800px; without a design_bottom_sheet view, both are left unchanged.
      behavior.setPeekHeight(displayMetrics.heightPixels - ViewUtils.dpToPx(requireContext(), 200).toInt())
      ViewUtils.setHeight(binding.root, displayMetrics.heightPixels - ViewUtils.dpToPx(requireContext(), 200).toInt())
    }

    with(binding) {
      layoutContainer.setOnClickListener(SheetClickListener(0, this@LessonFirstTorriTraCongratsFragment))
      nextButton.setOnClickListener(NextClickListener(this@LessonFirstTorriTraCongratsFragment))
      val colorSpan = ForegroundColorSpan(ViewUtils.resolveColor(requireContext(), 2130968897))
      val stringResource = getString(2132084386)
      // The span covers the text between the "**" markers once they are removed
      val startIndex = stringResource.indexOf("**")
      // Subtracting 2 accounts for the opening marker's two characters being removed: in "a **b**
      // c", indices 2 and 5 become 2 and 3, which cover "b" in "a b c".
      val endIndex = stringResource.lastIndexOf("**") - 2
      val spannableString = SpannableStringBuilder(stringResource.replace("**", ""))
      // If the span range is rejected, the exception is only printed and the subtitle keeps its
      // layout text.
      try {
        spannableString.setSpan(
          colorSpan,
          startIndex,
          endIndex,
          0,
        )
        binding.subtitle.setText(spannableString, TextView.BufferType.SPANNABLE)
      } catch (e: IndexOutOfBoundsException) {
        e.printStackTrace()
      }

      textStep1.viewTreeObserver.addOnGlobalLayoutListener(
        LayoutListener(textStep1, this@LessonFirstTorriTraCongratsFragment),
      )
    }

    lifecycleScope.launch {
      // The loop is tied to the view lifecycle, so the flag is cleared again whenever the view
      // returns to CREATED.
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        viewModel.setTooltipFlag(false)
      }
    }.invokeOnCompletion(TaskCompleteListener(0, this))

    // This runs right away and does not wait for the launched coroutine.
    viewModel.updateTooltipStep(TooltipStep.FirstTorriTra)
  }

  override fun getTheme(): Int = 2132148239
}
