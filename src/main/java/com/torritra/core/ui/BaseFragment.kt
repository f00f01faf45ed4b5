package com.torritra.core.ui

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The base of the app's screens: inflates the given layout and hands the created view to
 * onViewCreated(view) and setupView(view), which screens override. A screen that the graph shows
 * as a dialog is a bottom sheet; in the home's container it is a plain screen.
 */
abstract class BaseFragment(@LayoutRes layoutId: Int = 0) : BottomSheetDialogFragment(layoutId) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }

    open fun onViewCreated(view: View) {
        setupView(view)
    }

    open fun setupView(view: View) {}

    /** Navigates from this screen; a second tap that finds the screen already left does nothing. */
    fun navigate(directions: NavDirections) {
        findNavController().navigateSafely(directions, null)
    }
}
