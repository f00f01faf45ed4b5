/*
 * Enumerates eleven in-app notification kinds, none of which carries extra data.
 */
package com.torritra.core.model.notification

public enum class InAppNotificationType {
  Timezone,
  StreakChallenge,
  ActivityChange,
  ReSplitInProgress,
  ReSplitInCompleted,
  ReSplitFailed,
  WordsKnown,
  DailyGoal,
  DailyGoalDouble,
  Milestone,
  ProfileMessage,
}
