/*
 * Keeps per-language study statistics across four tables: language_stats rows keyed by language
 * and period, study_stats, stats_calendar and streaks. Readers observe them as Flows. Each update
 * method adds a delta to one *_overall column of a single language/period row, so that row must
 * already exist, for example through insertLanguageStats, or the update changes nothing.
 * repairStreak rewrites a language's streak as one fresh row.
 */
package com.torritra.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torritra.core.database.entity.LanguageStatsEntity
import com.torritra.core.database.entity.StatsCalendarEntity
import com.torritra.core.database.entity.StreakEntity
import com.torritra.core.database.entity.StudyStatsEntity
import com.torritra.core.model.language.LanguageStudyStats
import kotlinx.coroutines.flow.Flow

@Dao
abstract class LanguageStatsDao : BaseDao() {

  @Query("SELECT * FROM language_stats WHERE language = :languageCode AND period = :period")
  abstract fun getLanguageStatsFlow(
    languageCode: String,
    period: String,
  ): Flow<LanguageStatsEntity>

  @Query("SELECT * FROM study_stats WHERE language = :languageCode AND code = :period")
  abstract fun getLanguageStatsByPeriodFlow(
    languageCode: String,
    period: String,
  ): Flow<StudyStatsEntity>

  /**
   * The period is compared to year || '-' || month exactly as stored. The date is matched as a
   * substring of the stats text, so a date of "1" also matches stats containing "11" or "21".
   */
  @Query("SELECT * FROM stats_calendar WHERE language = :languageCode AND year || '-' || month = :period AND stats LIKE '%' || :date || '%'")
  abstract fun getLanguageStatsByDayFlow(
    languageCode: String,
    period: String,
    date: String,
  ): Flow<StatsCalendarEntity>

  @Query("SELECT * FROM study_stats WHERE language = :languageCode")
  abstract fun getStudyStatsFlow(languageCode: String): Flow<LanguageStudyStats>

  @Query("SELECT * FROM streaks WHERE language = :languageCode")
  abstract fun getStreakFlow(languageCode: String): Flow<StreakEntity>

  /**
   * LIMIT and OFFSET page through the language's streak rows. With days 7 and offset 14, it skips
   * 14 rows and takes up to the next 7.
   */
  @Query("SELECT * FROM streaks WHERE language = :languageCode LIMIT :days OFFSET :offset")
  abstract fun getStatsFlow(
    languageCode: String,
    days: Int,
    offset: Int,
  ): Flow<StreakEntity>

  @Query("SELECT * FROM study_stats WHERE language = :languageCode")
  abstract suspend fun getLanguageStudyStats(languageCode: String): LanguageStudyStats

  /**
   * BETWEEN includes both start and end, and any period inside that range that appears in items
   * survives. This is not a suspend function, so Room requires callers to run it off the main
   * thread.
   */
  @Query("DELETE FROM language_stats WHERE language = :languageCode AND period BETWEEN :start AND :end AND period NOT IN (:items)")
  abstract fun deleteLanguageStatsRows(
    languageCode: String,
    start: String,
    end: String,
    items: ArrayList<String>,
  )

  @Query("DELETE FROM language_stats WHERE language = :languageCode AND period = :period")
  abstract suspend fun deleteStatsByPeriod(languageCode: String, period: String)

  /**
   * Adds value to the current count, and a negative value subtracts. This method,
   * updateSpeakingUsage and updateLanguageStatsTotals take value as the first argument, while the
   * reading and coin updates take it last.
   */
  @Query("UPDATE language_stats SET lessonCompleted_overall = lessonCompleted_overall + :value WHERE language = :languageCode AND period = :period")
  abstract suspend fun updateLanguageStatsCounts(value: Int, languageCode: String, period: String)

  @Query("UPDATE language_stats SET reading_overall = reading_overall + :value WHERE language = :languageCode AND period = :period")
  abstract suspend fun updateLanguageReading(
    languageCode: String,
    period: String,
    value: Double,
  )

  @Query("UPDATE language_stats SET coinsListen_overall = coinsListen_overall + :value WHERE language = :languageCode AND period = :period")
  abstract suspend fun updateCoinsListen(languageCode: String, period: String, value: Double)

  @Query("UPDATE language_stats SET coinsWords_overall = coinsWords_overall + :value WHERE language = :languageCode AND period = :period")
  abstract suspend fun updateCoinsWords(languageCode: String, period: String, value: Double)

  @Query("UPDATE language_stats SET speakingUsage_overall = speakingUsage_overall + :value WHERE language = :languageCode AND period = :period")
  abstract suspend fun updateSpeakingUsage(value: Int, languageCode: String, period: String)

  @Query("DELETE FROM streaks WHERE language = :languageCode")
  abstract suspend fun deleteStreaks(languageCode: String)

  /**
   * Writes days into both streakDays and latestStreakDays and marks the streak as not broken. With
   * days 5, the row holds 5, 5 and 0.
   */
  @Query("INSERT INTO streaks (language, streakDays, latestStreakDays, isStreakBroken) VALUES (:languageCode, :days, :days, 0)")
  abstract suspend fun insertRepairedStreak(days: Int, languageCode: String)

  @Query("UPDATE language_stats SET knownWords_overall = knownWords_overall + :value WHERE language = :languageCode AND period = :period")
  abstract suspend fun updateLanguageStatsTotals(value: Int, languageCode: String, period: String)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun insertStatsCalendar(entity: StatsCalendarEntity)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun insertStreak(entity: StreakEntity)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun insertStudyStats(entity: StudyStatsEntity)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun insertStatsList(items: ArrayList<StatsCalendarEntity>)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun insertLanguageStats(entity: LanguageStatsEntity)

  /**
   * The delete runs before the insert so the language ends with exactly one streak row; without
   * it, earlier rows would stay beside the new one. The two calls are not wrapped in one
   * transaction.
   */
  open suspend fun repairStreak(languageCode: String, days: Int) {
    deleteStreaks(languageCode)
    insertRepairedStreak(days, languageCode)
  }
}
