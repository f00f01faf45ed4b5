/*
 * Gates each milestone event on the enabled flag, and combineTransform reruns it whenever either
 * input changes.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.FlowCollector
import com.torritra.core.model.milestones.MilestoneEvent

// Passes an event on only while the second flow reports true.
public class ReaderViewModelMilestoneFilter :
  suspend (FlowCollector<MilestoneEvent>, MilestoneEvent, Boolean) -> Unit {
  /**
   * This is kept so that a rerun caused only by a change in enabled does not send the same event
   * object again.
   */
  private var lastEmitted: MilestoneEvent? = null

  public override suspend operator fun invoke(
    collector: FlowCollector<MilestoneEvent>,
    event: MilestoneEvent,
    enabled: Boolean,
  ) {
    if (enabled && event !== lastEmitted) {
      lastEmitted = event
      collector.emit(event)
    }
  }
}
