/*
 * Returns the same LibraryFragment instance every time it is invoked.
 */
package com.torritra.feature.library

internal class LibraryFragmentOwnerProducer(private val fragment: LibraryFragment) : () -> Any {
	override fun invoke() = fragment
}
