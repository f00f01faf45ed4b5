/*
 * Re-emits each milestone event from ReaderViewModelMilestoneFlow into the view model's
 * milestoneEvents, suspending until that emit returns.
 */
package com.torritra.feature.reader

import com.torritra.core.model.milestones.MilestoneEvent

public class ReaderViewModelMilestoneCollector(
  private val viewModel: ReaderViewModel,
) : suspend (MilestoneEvent) -> Unit {
  public override suspend fun invoke(value: MilestoneEvent) {
    viewModel.milestoneEvents.emit(value)
  }
}
