package com.torritra.core.ui

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

/**
 * The base of the app's screens: inflates the given layout and hands the created view to
 * onViewCreated(view) and setupView(view), which screens override.
 */
abstract class BaseFragment(@LayoutRes layoutId: Int = 0) : Fragment(layoutId) {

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
