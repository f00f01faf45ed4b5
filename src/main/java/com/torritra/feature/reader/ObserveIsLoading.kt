/*
 * Mirrors the view model's loading flag onto the fragment's loading view: it is shown while the
 * flag is true and hidden while it is false.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.ViewUtils

suspend fun observeIsLoading(fragment: ReaderFragment) {
    val model = fragment.readerViewModel()
    model.isLoading.collectLatest {
        if (it) {
            ViewUtils.show(fragment.binding().loadingView)
        } else {
            ViewUtils.hide(fragment.binding().loadingView)
        }
    }
}
