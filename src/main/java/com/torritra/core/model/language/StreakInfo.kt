package com.torritra.core.model.language

/** A language's streak: its days, the coins that count toward it today, and whether it holds. */
data class StreakInfo(
    val days: Int,
    val score: Double,
    val isActive: Boolean,
)
