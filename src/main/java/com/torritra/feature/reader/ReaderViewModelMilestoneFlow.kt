/*
 * Combines milestone events with milestonesEnabled through a fresh ReaderViewModelMilestoneFilter,
 * wraps the result in FlowOperator with 1, then passes each event to
 * ReaderViewModelMilestoneCollector.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combineTransform

public class ReaderViewModelMilestoneFlow(
  private val viewModel: ReaderViewModel,
) {
  public suspend fun run() {
    FlowOperator(
      combineTransform(
        viewModel.milestoneRepository.milestones(), viewModel.milestonesEnabled, ReaderViewModelMilestoneFilter()
      ), 1
    ).collectLatest(ReaderViewModelMilestoneCollector(viewModel))
  }
}
