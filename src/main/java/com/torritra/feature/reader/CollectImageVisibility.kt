/*
 * Shows or hides the zoom icon as the reader view model's image visibility changes, but only while
 * the fragment shows images.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.ViewUtils

suspend fun ReaderPageFragment.collectImageVisibility() {
    readerViewModel.imageVisible.collectLatest { imagesVisible ->
        if (showsImages()) {
            // Any value other than true hides the icon.
            if (imagesVisible == true) {
                ViewUtils.show(binding.zoomIcon)
            } else {
                ViewUtils.hide(binding.zoomIcon)
            }
        }
    }
}
