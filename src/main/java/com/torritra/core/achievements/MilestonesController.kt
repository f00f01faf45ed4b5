package com.torritra.core.achievements

import com.torritra.core.model.milestones.MilestoneEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** Announces the milestones and goals that the user met, one at a time. */
interface MilestonesController {
    /** The milestone to show now. */
    val milestoneFlow: Flow<MilestoneEvent>
    /** Whether a milestone is on screen; the screen sets it while it shows one. */
    val isDisplaying: MutableStateFlow<Boolean>
    fun addMilestones(milestones: List<MilestoneEvent>)
    /** The shown milestone was closed: it isn't shown again, and the next one is announced. */
    fun dismissMilestone(milestone: MilestoneEvent)
}
