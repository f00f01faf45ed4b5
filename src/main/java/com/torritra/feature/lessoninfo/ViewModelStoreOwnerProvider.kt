/*
 * Adapts the fragment owner provider into a ViewModelStoreOwner producer by returning whatever
 * fragment it supplies.
 */
package com.torritra.feature.lessoninfo

import androidx.lifecycle.ViewModelStoreOwner

final class ViewModelStoreOwnerProvider(
    private val ownerProducer: LessonInfoFragmentOwnerProvider
) : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
