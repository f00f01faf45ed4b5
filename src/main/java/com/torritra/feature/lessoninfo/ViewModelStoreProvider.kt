package com.torritra.feature.lessoninfo

import androidx.lifecycle.X_2

final class ViewModelStoreProvider(
    private val owner: Lazy<X_2>
) : () -> Any {

    override fun invoke(): Any {
        // Reading the lazy value here resolves the owner on the first call, not at construction.
        return owner.value.k()
    }
}
