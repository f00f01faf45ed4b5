/*
 * Enumerates four milestone kinds, each identified only by its name and ordinal.
 */
package com.torritra.core.model.milestones

public enum class MilestoneType {
  KnownWords,
  Level,
  DailyGoal,
  DailyDoubleGoal
}
