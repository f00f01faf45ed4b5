package com.torritra.core.model.notification

import com.torritra.core.model.milestones.Milestone

/** A notice shown inside the app over the current screen: its kind and what it tells. */
data class InAppNotification(
    val type: InAppNotificationType,
    val message: String? = null,
    val milestone: Milestone? = null,
)
