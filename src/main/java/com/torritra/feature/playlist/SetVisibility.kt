/*
 * Shows or hides the fab according to visible.
 */
package com.torritra.feature.playlist

import com.torritra.core.ui.ViewUtils

public suspend fun setVisibility(fragment: PlaylistFragment, visible: Boolean) {
  if (visible) {
    ViewUtils.show(fragment.binding.fab)
  } else {
    ViewUtils.hide(fragment.binding.fab)
  }
}
