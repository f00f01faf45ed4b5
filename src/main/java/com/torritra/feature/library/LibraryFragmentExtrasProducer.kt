/*
 * Supplies view-model creation extras from an owner that is resolved lazily, and only at the
 * moment the producer is invoked.
 */
package com.torritra.feature.library

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

internal class LibraryFragmentExtrasProducer(
	private val ownerLazy: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
	override operator fun invoke(): CreationExtras {
		val owner = ownerLazy.value
		// An owner without a default factory yields CreationExtras.Empty instead of failing.
		return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
	}
}
