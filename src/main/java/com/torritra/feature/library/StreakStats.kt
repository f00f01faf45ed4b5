/*
 * Null stats are ignored, so the status stays as it was, such as LOADING, and otherwise it becomes
 * SUCCESS and the stats are stored.
 */
package com.torritra.feature.library

import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.language.LanguageStudyStats

internal fun LibraryViewModel.storeStreakStats(stats: LanguageStudyStats?) {
    stats?.let {
        streakStatus.value = DataResource.Status.SUCCESS
        studyStatsState.value = it
    }
}
