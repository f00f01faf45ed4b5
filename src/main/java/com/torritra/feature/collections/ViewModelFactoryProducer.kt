/*
 * Supplies creation extras from a lazily held store owner, resolving that owner only when invoked.
 */
package com.torritra.feature.collections

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelFactoryProducer(private val value: Lazy<ViewModelStoreOwner>) :
    () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val owner = value.value
        // Owners without a default factory get CreationExtras.Empty instead of failing the cast.
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}
