/*
 * Collects the view model's error events and shows the same fixed error dialog for each one,
 * ignoring the event's value; it returns only when the flow completes.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.DialogUtils

public suspend fun collectErrors(fragment: PlaylistFragment) {
  val collector: suspend (Unit) -> Unit = {
    DialogUtils.showDialog(fragment, R.string.general_api_error,
        R.string.general_fetching_error,
        R.string.general_ok,
        null,
        null,
        null,
        120
    )
  }
  fragment.viewModel.errorEvents.collectLatest(collector)
}
