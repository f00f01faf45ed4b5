package com.torritra.core.ui

import androidx.fragment.app.Fragment

/** Holds a screen for the lazy producers (view model owners) that hand it on later. */
class FragmentHolder(val fragment: Fragment)
