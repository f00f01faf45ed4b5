package com.torritra.feature.onboarding

import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/** The system back leaves an onboarding page as its toolbar's arrow does. */
fun Fragment.enableBackNavigation() {
    requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { findNavController().navigateUp() }
}
