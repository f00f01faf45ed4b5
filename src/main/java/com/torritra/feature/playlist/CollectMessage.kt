/*
 * Collects message strings from the view model, marks the fragment as having shown a message,
 * hides the keyboard and shows the text.
 */
package com.torritra.feature.playlist

import com.torritra.core.ui.KeyboardUtils
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.MessageUtils

public suspend fun collectMessage(fragment: PlaylistFragment) {
  val collector: suspend (String) -> Unit = {
    fragment.messageShown = true
    val activity = fragment.requireActivity()
    KeyboardUtils.hideKeyboard(fragment)
    MessageUtils.showMessage(activity, it, null, 26)
  }
  fragment.viewModel.messageEvents.collectLatest(collector)
}
