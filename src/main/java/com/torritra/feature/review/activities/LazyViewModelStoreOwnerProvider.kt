/*
 * Returns the ViewModelStore of a lazily resolved owner, resolving the owner only when first
 * invoked.
 */
package com.torritra.feature.review.activities

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class LazyViewModelStoreOwnerProvider(private val lazy: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = lazy.value.viewModelStore
}
