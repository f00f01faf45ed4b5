/*
 * Supplies view model CreationExtras from a lazily resolved owner, reading the lazy value on every
 * invoke.
 */
package com.torritra.feature.reader

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ReaderPageFragmentParentExtras(
    private val owner: Lazy<*>
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // Reading value resolves the lazy on the first call, and a value that isn't a
        // ViewModelStoreOwner throws ClassCastException.
        val value = owner.value as ViewModelStoreOwner
        // Owners without default factories get empty extras.
        return (value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }

}
