package com.torritra.feature.reader

import androidx.lifecycle.ViewModelStoreOwner

class ReaderPageFragmentViewModelsDefault6(
    private val ownerProducer: ReaderPageFragmentViewModelsDefault5
) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        // Delegates unchanged, so the owner is always the fragment from the wrapped producer.
        return ownerProducer.invoke()
    }

}
