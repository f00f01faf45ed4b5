/*
 * Hosts the year-in-review Compose screen in a bottom sheet. onCreateView returns a ComposeView
 * that is disposed with the view lifecycle, and the screen's close callback dismisses the sheet.
 * onViewCreated then finds the dialog's sheet view and opens it fully expanded.
 */
package com.torritra.feature.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.fragment.navArgs
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torritra.core.ui.ComposeScaffold
import com.torritra.core.ui.BaseBottomSheetFragment
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.feature.library.YearInReviewFragmentArgs as YearInReviewArgs

@AndroidEntryPoint(BaseBottomSheetFragment::class)
class YearInReviewFragment : Hilt_YearInReviewFragment() {

    private val args by navArgs<YearInReviewArgs>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner))
            setContent {
                ComposeScaffold(false) {
                    YearInReviewScreen(onClose = { dismiss() })
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If there is no dialog or no sheet view is found, the sheet is left with its default
        // behavior.
        dialog?.findViewById<View>(R.id.design_bottom_sheet)?.let { sheet ->
            BottomSheetBehavior.from(sheet).apply {
                state = BottomSheetBehavior.STATE_EXPANDED
                // A peek height equal to the display height means even a collapsed sheet covers
                // the whole screen.
                peekHeight = resources.displayMetrics.heightPixels
                isHideable = true
                skipCollapsed = false
            }
        }
    }
}
