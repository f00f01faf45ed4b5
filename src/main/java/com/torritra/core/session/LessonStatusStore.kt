package com.torritra.core.session

import com.squareup.moshi.Moshi
import com.torritra.core.database.dao.LanguageStatsDao
import com.torritra.core.database.entity.LanguageStatsEntity
import com.torritra.core.database.entity.StatsCalendarEntity
import com.torritra.core.model.language.LanguageProgress
import com.torritra.core.model.language.LanguageProgressChartEntry
import com.torritra.core.model.language.LanguageProgressInterval
import com.torritra.core.model.language.LanguageProgressMetric
import com.torritra.core.model.language.LanguageProgressPeriod
import com.torritra.core.model.language.LanguageStats
import com.torritra.core.model.language.StatsCalendar
import com.torritra.core.model.language.StreakInfo
import com.torritra.core.network.result.ResultMilestones
import com.torritra.core.network.ApiService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * The language's statistics: the stats of a period and the streak calendar of a month, kept in the
 * database as the server sends them, and the progress of an interval, kept while the app runs.
 */
@Singleton
class LessonStatusStore @Inject constructor(
    private val apiService: ApiService,
    private val languageStatsDao: LanguageStatsDao,
    private val moshi: Moshi,
) {
    private val progress = MutableStateFlow<Map<Pair<String, LanguageProgressInterval>, LanguageProgress>>(emptyMap())
    private val intervals = HashMap<String, LanguageProgressInterval>()

    /** How many stats were adjusted ([updateStat]) while the app runs; the statistics page fetches its stats again at each. */
    val statUpdates = MutableStateFlow(0)

    /**
     * The stats stored for the language and period; null until they are fetched. Room reads the
     * table again when another period's stats are written, so only changed stats are emitted.
     */
    fun languageStatsFlow(lang: String, period: LanguageProgressPeriod): Flow<LanguageStats?> =
        languageStatsDao.getLanguageStatsFlow(lang, period.key).map { entity: LanguageStatsEntity? ->
            entity?.let { moshi.adapter(LanguageStats::class.java).fromJsonValue(moshi.adapter(LanguageStatsEntity::class.java).toJsonValue(it)) }
        }.distinctUntilChanged()

    suspend fun fetchLanguageStats(lang: String, period: LanguageProgressPeriod) {
        val result = apiService.languageStatsForPeriod(lang, period.key)
        @Suppress("UNCHECKED_CAST")
        val fields = moshi.adapter(Map::class.java).fromJson(moshi.adapter(result.javaClass).toJson(result)) as Map<String, Any?>
        val entity = fields + mapOf("languageAndPeriod" to "$lang:${period.key}", "language" to lang, "period" to period.key)
        languageStatsDao.insertLanguageStats(moshi.adapter(LanguageStatsEntity::class.java).fromJsonValue(entity)!!)
    }

    /** How many translations the user has made in the language, of all time; 0 until its stats are fetched, which this asks for. */
    fun fetchTranslations(lang: String): Flow<Int> =
        languageStatsFlow(lang, LanguageProgressPeriod.All).map { it?.translationsCreated?.overall?.toInt() ?: 0 }
            .onStart { runCatching { fetchLanguageStats(lang, LanguageProgressPeriod.All) }.onFailure { it.printStackTrace() } }

    /** The interval that the user last adjusted the language's progress in. */
    fun saveInterval(language: String, interval: LanguageProgressInterval) {
        intervals[language] = interval
    }

    /** The language's progress in the interval, fetched when it isn't here yet. */
    suspend fun getLanguageProgress(languageCode: String, interval: LanguageProgressInterval): LanguageProgress? =
        progress.value[languageCode to interval] ?: runCatching { updateProgress(languageCode, interval) }.getOrNull()

    fun observeProgress(languageCode: String, interval: LanguageProgressInterval): Flow<LanguageProgress?> =
        progress.map { it[languageCode to interval] }

    suspend fun updateProgress(languageCode: String, interval: LanguageProgressInterval): LanguageProgress =
        apiService.languageProgress(languageCode, interval.value).also { store(languageCode, interval, it) }

    private val charts = MutableStateFlow<Map<Triple<String, LanguageProgressPeriod, LanguageProgressMetric>, List<LanguageProgressChartEntry>>>(emptyMap())

    /** The metric's chart over the period: an entry a day, as the server last sent it. */
    fun observeChartEntries(languageCode: String, period: LanguageProgressPeriod, metric: LanguageProgressMetric): Flow<List<LanguageProgressChartEntry>> =
        charts.map { it[Triple(languageCode, period, metric)].orEmpty() }

    suspend fun updateChart(languageCode: String, metric: LanguageProgressMetric, period: LanguageProgressPeriod) {
        val entries = apiService.progressChart(languageCode, metric.name, period.key)
        charts.update { it + (Triple(languageCode, period, metric) to entries) }
    }

    /**
     * Adds [amount] to the stat named [key] (a [com.torritra.core.model.language.LanguageProgressUpdate]
     * key) in the interval; [initialCount] is its value before, which the stored progress shows
     * until the server's answer replaces it.
     */
    suspend fun updateStat(language: String, interval: LanguageProgressInterval, key: String, amount: Double, initialCount: Double) =
        // The sheet that asks for it closes at once: the change is sent even when its screen is gone.
        withContext(NonCancellable) { sendStat(language, interval, key, amount, initialCount) }

    /** Adds [value] to the stat [key], as [updateStat] does; [goalValue] is the stat before. */
    suspend fun updateProgress(languageCode: String, interval: LanguageProgressInterval, key: String, value: Double, goalValue: Double) =
        updateStat(languageCode, interval, key, value, goalValue)

    private suspend fun sendStat(language: String, interval: LanguageProgressInterval, key: String, amount: Double, initialCount: Double) {
        progress.value[language to interval]?.let { before ->
            @Suppress("UNCHECKED_CAST")
            val fields = moshi.adapter(LanguageProgress::class.java).toJsonValue(before) as Map<String, Any?>
            moshi.adapter(LanguageProgress::class.java).fromJsonValue(fields + (key to initialCount + amount))
                ?.let { store(language, interval, it) }
        }
        store(language, interval, apiService.updateLanguageStat(language, mapOf("interval" to interval.value, key to amount)))
        statUpdates.update { it + 1 }
    }

    /** Fetches the language's progress of every interval again, as a completed lesson changes it. */
    suspend fun updateStatuses(language: String) {
        LanguageProgressInterval.entries.forEach { updateProgress(language, it) }
    }

    /** Fetches again the language's progress of the intervals kept here, those that screens have shown. */
    suspend fun updateStatusesLocal(language: String) {
        progress.value.keys.filter { it.first == language }.forEach { updateProgress(language, it.second) }
    }

    private fun store(language: String, interval: LanguageProgressInterval, value: LanguageProgress) {
        progress.update { it + ((language to interval) to value) }
    }

    // The library: the same progress under the names that its pieces read, the streak
    // and the milestones of each language, kept while the app runs.

    fun languageProgress(languageCode: String, interval: LanguageProgressInterval): Flow<LanguageProgress?> =
        observeProgress(languageCode, interval)

    suspend fun refreshProgress(languageCode: String, interval: LanguageProgressInterval) {
        updateProgress(languageCode, interval)
    }

    private val streaks = MutableStateFlow<Map<String, StreakInfo>>(emptyMap())
    private val milestones = MutableStateFlow<Map<String, ResultMilestones>>(emptyMap())

    fun languageStreak(languageCode: String): Flow<StreakInfo?> = streaks.map { it[languageCode] }

    /** The streaks of the languages fetched so far, and each change of them. */
    fun statsFlow(): Flow<Map<String, StreakInfo>> = streaks

    suspend fun refreshStreak(languageCode: String) {
        val streak = apiService.streak(languageCode)
        val info = StreakInfo(streak.streakDays, streak.coins, !streak.isStreakBroken && streak.streakDays > 0)
        streaks.update { it + (languageCode to info) }
    }

    /** Asks the server for the language's streak again, as a lesson read may have moved it. */
    suspend fun updateStreak(languageCode: String) = refreshStreak(languageCode)

    fun milestones(languageCode: String): Flow<ResultMilestones?> = milestones.map { it[languageCode] }

    suspend fun refreshMilestones(languageCode: String) {
        val result = apiService.milestones(languageCode)
        milestones.update { it + (languageCode to result) }
    }

    /** The month's calendar of daily goal progress; null until it is fetched. */
    fun observeStatsCalendar(language: String, year: Int, month: Int): Flow<StatsCalendar?> =
        languageStatsDao.getLanguageStatsByDayFlow(language, "$year-$month", "").map { entity: StatsCalendarEntity? ->
            entity?.let { StatsCalendar(it.dailyGoal, it.stats.orEmpty()) }
        }

    /** Fetches the month's calendar, from [start] to [end], into the database. */
    suspend fun refreshStatsCalendar(year: Int, month: Int, language: String, start: String, end: String) {
        val result = apiService.statsCalendar(language, year, month)
        val days = result.stats.orEmpty().filter { it.date in start..end }
        languageStatsDao.insertStatsCalendar(StatsCalendarEntity(language, result.dailyGoal, month, year, days))
    }
}
