/*
 * Returns the same fragment it was built with on every call.
 */
package com.torritra.feature.collections

class FragmentOwnerProducer(private val fragment: CollectionFragment) :
    () -> CollectionFragment {
    override fun invoke(): CollectionFragment = fragment
}
