package com.torritra.core.achievements

/** What the milestones controller shows beside milestones; nothing of it is called yet. */
interface NotificationsController
