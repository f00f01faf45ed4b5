/*
 * Produces creation extras for building view models from an owner that is resolved lazily.
 */
package com.torritra.feature.review.activities

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

internal class LazyCreationExtrasProvider(private val lazy: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // Reading value creates the lazy owner on the first call.
        val owner = lazy.value
        // Owners without a default factory fall back to CreationExtras.Empty.
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}
