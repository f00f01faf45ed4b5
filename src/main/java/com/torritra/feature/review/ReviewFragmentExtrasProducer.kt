/*
 * Supplies ViewModel creation extras from a lazily resolved owner. It returns the owner's default
 * extras when the owner has a default factory, and CreationExtras.Empty otherwise.
 */
package com.torritra.feature.review

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ReviewFragmentExtrasProducer(private val lazyOwner: Lazy<*>) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // Reading the lazy value resolves the owner, and the cast throws if that owner is not a
        // ViewModelStoreOwner.
        val value = lazyOwner.value as ViewModelStoreOwner
        val owner: HasDefaultViewModelProviderFactory?
        if (value is HasDefaultViewModelProviderFactory) owner = value else owner = null
        return owner?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}
