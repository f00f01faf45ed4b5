package com.torritra.core.token

import android.view.View
import com.torritra.feature.token.databinding.FragmentTokenBinding

// Binds the token fragment's root view; bind throws if a required child view is missing
internal object TokenFragmentBindingFunction : Function1<View, FragmentTokenBinding> {
    /**
     * Implemented as a Function1 object so it can be passed wherever a view-to-binding function is
     * expected.
     */
    override fun invoke(p1: View): FragmentTokenBinding = FragmentTokenBinding.bind(p1)
}
