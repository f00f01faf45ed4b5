package com.torritra.feature.lessoninfo

import androidx.lifecycle.X_2

final class ViewModelStoreOwnerProvider(
    private val ownerProducer: LessonInfoFragmentOwnerProvider
) : () -> X_2 {

    override fun invoke(): X_2 {
        // This only passes on the fragment from the owner producer.
        return ownerProducer()
    }
}
