/*
 * Drives lesson reloads from topics: empty topic lists are dropped, then repeats of the previous
 * list, and each remaining list triggers ReaderViewModelFetchRestarter, with newer lists
 * cancelling pending restarts.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.collectLatest

public class ReaderViewModelTopicsFlow(
  private val viewModel: ReaderViewModel,
) {
  public suspend fun run() {
    val removed = viewModel.topicRepository.topics()
    val filtered: ReaderViewModelFilterFlow = ReaderViewModelFilterFlow(removed)
    val source = filtered
    source.distinctUntilChanged().collectLatest(ReaderViewModelFetchRestarter(viewModel))
  }
}
