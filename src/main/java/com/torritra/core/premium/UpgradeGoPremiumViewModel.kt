package com.torritra.core.premium

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The popup that tells why premium is needed: its text comes from the reason alone. */
@HiltViewModel
class UpgradeGoPremiumViewModel @Inject constructor() : ViewModel()

/** Leaves the screen for the one under it. */
internal fun Fragment.goBack() = findNavController().popBackStack()
