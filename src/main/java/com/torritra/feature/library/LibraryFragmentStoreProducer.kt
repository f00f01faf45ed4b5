/*
 * Returns the view-model store of an owner that is resolved lazily, on the first invocation.
 */
package com.torritra.feature.library

import androidx.lifecycle.ViewModelStoreOwner

internal class LibraryFragmentStoreProducer(
	private val ownerLazy: Lazy<ViewModelStoreOwner>
) : () -> Any {
	override fun invoke(): Any {
		return ownerLazy.value.viewModelStore
	}
}
