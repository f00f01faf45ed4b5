/*
 * Casts the produced owner to ViewModelStoreOwner, and throws ClassCastException if the fragment
 * is not one.
 */
package com.torritra.feature.library

import androidx.lifecycle.ViewModelStoreOwner

internal class LibraryFragmentStoreOwnerProducer(
	private val ownerProducer: LibraryFragmentOwnerProducer
) : () -> ViewModelStoreOwner {
	override operator fun invoke() = ownerProducer() as ViewModelStoreOwner
}
