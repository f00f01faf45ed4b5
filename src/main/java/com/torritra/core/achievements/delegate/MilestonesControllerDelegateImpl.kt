package com.torritra.core.achievements.delegate

import com.torritra.core.model.milestones.DailyGoalMet
import com.torritra.core.model.milestones.GoalMetType
import com.torritra.core.model.milestones.Milestone
import com.torritra.core.model.milestones.MilestoneEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import com.torritra.core.achievements.MilestonesController
import com.torritra.core.achievements.NotificationsController
import com.torritra.core.session.UserSessionViewModelDelegate

class MilestonesControllerDelegateImpl(
    private val userSessionViewModelDelegate: UserSessionViewModelDelegate,
    private val notificationsController: NotificationsController,
    coroutineScope: CoroutineScope,
) : MilestonesController, UserSessionViewModelDelegate by userSessionViewModelDelegate,
    NotificationsController by notificationsController {

    /**
     * Kept in insertion order, so first() is the oldest pending event; an equal event added twice
     * is kept once.
     */
    private val pendingMilestones = mutableSetOf<MilestoneEvent>()
    private val seenMilestoneKeys: MutableSet<String> = mutableSetOf()
    /**
     * Conflated: if several events are sent before one is received, only the latest is delivered.
     */
    private val milestoneChannel = Channel<MilestoneEvent>(Channel.CONFLATED)
    override val milestoneFlow = milestoneChannel.receiveAsFlow()
    override val isDisplaying = MutableStateFlow(false)

    init {
        coroutineScope.launch {
            // Runs on every emission, including the first value the flow delivers.
            userSessionViewModelDelegate.currentLanguageFlow.collectLatest {
                // when user switches language, remove any pending milestones and forget the seen ones
                pendingMilestones.clear()
                seenMilestoneKeys.clear()
            }
        }
    }

    override fun addMilestones(milestones: List<MilestoneEvent>) {
        pendingMilestones.addAll(milestones)
        showNextMilestone()
    }

    fun showNextMilestone() {
        if (!isDisplaying.value && pendingMilestones.isNotEmpty()) {
            val milestone = pendingMilestones.first()
            // The key pairs the slug with the user id, so a milestone dismissed by one user does
            // not hide it for another.
            val key = when (val payload = milestone.payload) {
                is Milestone -> "${payload.slug}_${userSessionViewModelDelegate.currentUserId}"
                is DailyGoalMet -> "${payload.slug}_${userSessionViewModelDelegate.currentUserId}"
                else -> ""
            }
            // Already seen: drop it and try the next one. Each pass removes one element, so the
            // recursion ends.
            if (seenMilestoneKeys.contains(key)) {
                pendingMilestones.remove(milestone)
                showNextMilestone()
            } else {
                milestoneChannel.trySend(milestone)
                // A streak challenge leaves the queue as soon as it is sent, so it is never
                // re-sent.
                if (milestone.type == GoalMetType.StreakChallenge) {
                    pendingMilestones.remove(milestone)
                }
            }
        }
    }

    override fun dismissMilestone(milestone: MilestoneEvent) {
        // Streak challenges pass this check even though they were already removed from the pending
        // set.
        if (!pendingMilestones.contains(milestone) && milestone.type != GoalMetType.StreakChallenge) return
        isDisplaying.value = false
        pendingMilestones.remove(milestone)
        when (val payload = milestone.payload) {
            is Milestone -> seenMilestoneKeys.add("${payload.slug}_${userSessionViewModelDelegate.currentUserId}")
            is DailyGoalMet -> seenMilestoneKeys.add("${payload.slug}_${userSessionViewModelDelegate.currentUserId}")
            else -> {}
        }
        if (pendingMilestones.isNotEmpty()) {
            showNextMilestone()
        }
    }
}
