/*
 * Supplies the given fragment as the ViewModelStoreOwner whenever this function is invoked.
 */
package com.torritra.feature.review.activities

import androidx.lifecycle.ViewModelStoreOwner

internal class FragmentOwnerProvider(private val fragment: ReviewActivityResultFragment) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = fragment
}
