/*
 * Sets the zoom icon image from the page zoom scale: scales below 1 get one image, and 1 or above
 * get the other.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

suspend fun ReaderPageFragment.collectZoomIcon() {
    pageViewModel().zoomScale.collectLatest { zoomScale ->
        if (zoomScale < 1f) {
            binding.zoomIcon.setImageResource(2131231452)
        } else {
            binding.zoomIcon.setImageResource(2131231451)
        }
    }
}
