package com.torritra.feature.statistics

import androidx.annotation.StringRes
import com.torritra.core.model.language.LanguageProgressMetric
import com.torritra.core.model.language.LanguageStatValue

/** A row of the statistics page: its label, its value and change, and the metric it opens, if any. */
data class StatsItem(
    val metric: LanguageProgressMetric?,
    @StringRes val label: Int,
    val value: LanguageStatValue,
)
