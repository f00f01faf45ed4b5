package com.torritra.core.database.dao

import com.torritra.core.database.entity.LanguageStatsEntity
import com.torritra.core.database.entity.StatsCalendarEntity
import com.torritra.core.database.entity.StreakEntity
import com.torritra.core.database.entity.StudyStatsEntity
import com.torritra.core.model.language.LanguageStudyStats
import db.BaseDao
import kotlinx.coroutines.flow.Flow

/**
 * Stats are keyed by languageCode plus a period string, and some reads also take a date. The
 * update methods take their arguments in different orders, so check each signature before calling.
 */
abstract class LanguageStatsDao : BaseDao() {

  abstract fun getLanguageStatsFlow(
    languageCode: String,
    period: String,
  ): Flow<LanguageStatsEntity>

  abstract fun getLanguageStatsByPeriodFlow(
    languageCode: String,
    period: String,
  ): Flow<StudyStatsEntity>

  abstract fun getLanguageStatsByDayFlow(
    languageCode: String,
    period: String,
    date: String,
  ): Flow<StatsCalendarEntity>

  abstract fun getStudyStatsFlow(languageCode: String): Flow<LanguageStudyStats>

  abstract fun getStreakFlow(languageCode: String): Flow<StreakEntity>

  abstract fun getStatsFlow(
    languageCode: String,
    days: Int,
    offset: Int,
  ): Flow<StreakEntity>

  abstract suspend fun getLanguageStudyStats(languageCode: String): LanguageStudyStats

  /**
   * Not a suspend function, unlike the other writes here, so it runs on the calling thread.
   */
  abstract fun deleteLanguageStatsRows(
    languageCode: String,
    start: String,
    end: String,
    items: ArrayList<String>,
  )

  abstract suspend fun deleteStatsByPeriod(languageCode: String, period: String)

  /**
   * Here the value comes first, before languageCode and period. The reading and coin updates take
   * it last.
   */
  abstract suspend fun updateLanguageStatsCounts(value: Int, languageCode: String, period: String)

  abstract suspend fun updateLanguageReading(
    languageCode: String,
    period: String,
    value: Double,
  )

  abstract suspend fun updateCoinsListen(languageCode: String, period: String, value: Double)

  abstract suspend fun updateCoinsWords(languageCode: String, period: String, value: Double)

  abstract suspend fun updateSpeakingUsage(value: Int, languageCode: String, period: String)

  abstract suspend fun deleteStreaks(languageCode: String)

  abstract suspend fun insertRepairedStreak(days: Int, languageCode: String)

  abstract suspend fun updateLanguageStatsTotals(value: Int, languageCode: String, period: String)

  abstract suspend fun insertStatsCalendar(entity: StatsCalendarEntity)

  abstract suspend fun insertStreak(entity: StreakEntity)

  abstract suspend fun insertStudyStats(entity: StudyStatsEntity)

  abstract suspend fun insertStatsList(items: ArrayList<StatsCalendarEntity>)

  abstract suspend fun insertLanguageStats(entity: LanguageStatsEntity)

  /**
   * Old streaks are deleted before the repaired one is inserted. In the reverse order the delete
   * would also remove the new row. The two calls run one after another with no transaction shown,
   * so a failure between them leaves the language with no streak.
   */
  open suspend fun repairStreak(languageCode: String, days: Int) {
    deleteStreaks(languageCode)
    insertRepairedStreak(days, languageCode)
  }
}
