// Part of the backend stand-in (BackendServer): languages, the user's language contexts, and the
// progress, statistics, calendar, streak and milestones worked out from the day-by-day activity
// that BackendStore counts as the app posts.
package com.torritra.backend

import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale

private val INTERVALS = linkedMapOf("day" to 1L, "week" to 7L, "month" to 30L, "year" to 365L, "all" to null)

fun Routes.languageRoutes() {
    get("languages/") { call ->
        call.store.data.languages.mapIndexed { i, l -> mapOf("code" to l.code, "pk" to i + 1, "title" to l.title, "supported" to l.supported) }
    }

    get("contexts/") { call -> call.store.contexts.keys.map { call.context(it) } }

    patch("contexts/{language}/") { call ->
        val context = call.store.contexts[call.language] ?: throw HttpError(404, detail("Not a language of the user."))
        call.body().forEach { (name, value) ->
            when (name) {
                "email_notifications" -> (value as Map<*, *>)["lotd"]?.let { context["emailLotd"] = it }
                "site_notifications" -> (value as Map<*, *>)["lotd"]?.let { context["siteLotd"] = it }
                "repetition_lingqs" -> context["repetitionLingQs"] = (value as Number).toInt()
                else -> context[name] = value
            }
        }
        call.context(call.language)
    }

    get("{language}/progress/") { call -> call.progress(call.query["interval"] ?: "week") }

    post("{language}/progress/") { call ->
        val body = call.body()
        call.store.today(call.language).apply {
            wordsRead += (body["readProgress"] as? Number)?.toDouble() ?: 0.0
            listeningSeconds += ((body["listenProgress"] as? Number)?.toDouble() ?: 0.0) * 60
            lessonsCompleted += body.int("lessonCount") ?: 0
            knownWords += body.int("wordCount") ?: 0
            // A stat adjusted by hand on the statistics page: its name and the amount to add.
            wordsRead += (body["readWords"] as? Number)?.toDouble() ?: 0.0
            listeningSeconds += ((body["listeningTime"] as? Number)?.toDouble() ?: 0.0) * 60
            writtenWords += (body["writtenWords"] as? Number)?.toDouble() ?: 0.0
            speakingMinutes += (body["speakingTime"] as? Number)?.toDouble() ?: 0.0
        }
        call.progress(body["interval"] as? String ?: "day")
    }

    // A metric of the progress, day by day over the period, with its running total.
    get("{language}/progress/chart/") { call ->
        val value = CHART_METRICS[call.query["metric"]] ?: throw HttpError(400, detail("metric is one of ${CHART_METRICS.keys}."))
        val days = INTERVALS[call.query["period"] ?: "week"] ?: 365L
        var cumulative = 0.0
        (days - 1 downTo 0L).map { call.store.today().minusDays(it) }.map { date ->
            val daily = value(call.store.activity(call.language, date, date))
            cumulative += daily
            mapOf("metric" to call.query["metric"], "languageCode" to call.language, "name" to date.toString(), "daily" to daily, "cumulative" to cumulative)
        }
    }

    get("{language}/stats/") { call ->
        val days = call.query["period"]?.let { INTERVALS[it] }
        val all = call.store.activity(call.language, days?.let { call.store.today().minusDays(it - 1) } ?: LocalDate.MIN)
        val week = call.store.activity(call.language, call.store.today().minusDays(6))
        fun stat(value: (Totals) -> Number) = mapOf("overall" to value(all).toDouble(), "change" to value(week).toDouble())
        val none = stat { 0 }
        mapOf(
            "lessonCompleted" to stat { it.lessonsCompleted }, "lessonTaken" to stat { it.lessonsTaken },
            "knownWords" to stat { it.knownWords }, "learnedWords" to stat { it.cardsLearned },
            "createdLingQs" to stat { it.cardsCreated }, "reading" to stat { it.wordsRead },
            "listening" to stat { it.listeningMinutes }, "earnedCoins" to stat { it.coins },
            "coinsWords" to stat { it.knownWords + it.cardsCreated }, "coinsRead" to stat { it.wordsRead / 100 },
            "coinsListen" to stat { it.listeningMinutes / 10 }, "readingUsage" to stat { it.readingUsage },
            "listeningUsage" to stat { it.listeningUsage }, "reviewUsage" to stat { it.reviewUsage },
            "studyTime" to stat { it.readingUsage + it.listeningUsage + it.reviewUsage },
            "wpm" to stat { if (it.readingUsage > 0) it.wordsRead / it.readingUsage else 0.0 },
            "translationsCreated" to stat { it.translations },
            "speaking" to stat { it.speakingMinutes }, "writing" to stat { it.writtenWords },
            "speakingUsage" to none, "lessonShared" to none,
            "translationsShared" to none, "lessonPublished" to none, "lessonImported" to none, "translationsUsed" to none,
        )
    }

    get("{language}/stats/calendar/") { call ->
        val language = call.language
        val month = YearMonth.of(call.intQuery("year", call.store.today().year), call.intQuery("month", call.store.today().monthValue))
        val goal = call.store.user.dailyGoal
        mapOf(
            "dailyGoal" to goal, "metric" to "coins",
            // Every day of the month, a day without activity at 0.
            "stats" to (1..month.lengthOfMonth()).map { d ->
                mapOf("date" to month.atDay(d).toString(), "value" to (call.store.dayActivity(language, month.atDay(d))?.coins ?: 0.0) / goal)
            },
        )
    }

    get("{language}/streak/") { call ->
        val language = call.language
        val streak = call.store.streak(language)
        val lastMet = (0L..365L).map { call.store.today().minusDays(it) }.firstOrNull { call.store.goalMet(language, it) }
        val latest = lastMet?.let { call.store.streak(language, it) } ?: 0
        mapOf(
            "streakDays" to streak, "coins" to call.store.today(language).coins,
            "latestStreakDays" to latest, "isStreakBroken" to (streak == 0 && latest > 0),
        )
    }

    post("{language}/usage/") { call ->
        val body = call.body()
        call.store.today(call.language).apply {
            readingUsage += (body["readingUsage"] as? Number)?.toDouble() ?: 0.0
            listeningUsage += (body["listeningUsage"] as? Number)?.toDouble() ?: 0.0
            reviewUsage += (body["reviewUsage"] as? Number)?.toDouble() ?: 0.0
        }
        Unit
    }

    get("{language}/milestones/") { call ->
        val language = call.language
        val gained = call.milestones(language)
        mapOf(
            "stats" to call.milestoneStats(language),
            "pending" to gained.filter { it.second == call.store.today() }.map { it.first },
        )
    }

    get("{language}/badges/") { call ->
        val language = call.language
        call.milestones(language).map { (milestone, date) ->
            milestone + mapOf("language" to language, "metAt" to date.toString(), "gained_at" to date.toString())
        }
    }
}

private fun Call.milestoneStats(language: String) = mapOf(
    "known_words" to store.knownWordsTotal(language),
    "lingqs" to store.cards.values.count { it.language == language },
    "daily_score" to store.today(language).coins.toInt(),
)

/** The milestones reached in the language, each with the day it was first seen reached. */
private fun Call.milestones(language: String): List<Pair<Map<String, Any?>, LocalDate>> {
    val stats = milestoneStats(language)
    val goal = store.user.dailyGoal
    val reached = store.data.milestones.filter { (stats[it.stat] ?: 0) >= it.goal }
        .map { mapOf("slug" to it.slug, "name" to it.name, "goal" to it.goal, "stat" to it.stat) } +
        (0L..365L).map { store.today().minusDays(it) }.filter { store.goalMet(language, it) }.map {
            mapOf("slug" to "daily_score.$goal.$it", "name" to "Daily goal", "goal" to goal, "stat" to "daily_score")
        }
    return reached.map { it to store.milestonesGained.getOrPut("$language:${it["slug"]}") { store.today() } }
}

fun Call.context(code: String): Map<String, Any?> {
    val language = store.data.languages.first { it.code == code }
    val today = store.today()
    return mapOf(
        "code" to code, "pk" to store.data.languages.indexOf(language) + 1, "title" to language.title,
        "supported" to language.supported, "knownWords" to store.knownWordsTotal(code),
        "streakDays" to store.streak(code), "dictionaryLocaleActive" to store.profile["dictionary_locale"],
        "studyStats" to mapOf(
            "language" to code, "dailyGoal" to store.user.dailyGoal, "streakDays" to store.streak(code),
            "coins" to store.today(code).coins.toInt(), "knownWords" to store.knownWordsTotal(code),
            "dailyScores" to (6L downTo 0L).map { today.minusDays(it) }.map { date ->
                mapOf(
                    "date" to date.toString(), "dayOfWeek" to date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.ENGLISH),
                    "score" to (store.dayActivity(code, date)?.coins ?: 0.0).toInt(),
                )
            },
        ),
    ) + store.contexts.getValue(code)
}

/** A day's value of each metric that the statistics chart, in the units of the progress below. */
private val CHART_METRICS: Map<String, (Totals) -> Double> = mapOf(
    "ListeningHours" to { it.listeningMinutes }, "WordsOfReading" to { it.wordsRead },
    "WrittenWords" to { it.writtenWords }, "SpeakingHours" to { it.speakingMinutes },
    "KnownWords" to { it.knownWords.toDouble() }, "LingQsCreated" to { it.cardsCreated.toDouble() },
    "LearnedLingQs" to { it.cardsLearned.toDouble() }, "CoinsEarned" to { it.coins },
    "StudyTime" to { it.readingUsage + it.listeningUsage + it.reviewUsage },
    "ReadingSpeed" to { if (it.readingUsage > 0) it.wordsRead / it.readingUsage else 0.0 },
)

private fun Call.progress(interval: String): Map<String, Any?> {
    if (interval !in INTERVALS) throw HttpError(400, detail("interval is one of ${INTERVALS.keys}."))
    val language = language
    val days = INTERVALS[interval]
    val totals = store.activity(language, days?.let { store.today().minusDays(it - 1) } ?: LocalDate.MIN)
    return mapOf(
        "interval" to interval, "languageCode" to language, "intervals" to INTERVALS.keys.toList(),
        "knownWords" to totals.knownWords, "totalWordsKnown" to store.knownWordsTotal(language),
        "readWords" to totals.wordsRead, "listeningTime" to totals.listeningMinutes,
        "cardsCreated" to totals.cardsCreated, "cardsLearned" to totals.cardsLearned,
        "totalCards" to store.cards.values.count { it.language == language },
        "earnedCoins" to totals.coins.toInt(), "earnedCoinsGoal" to store.user.dailyGoal * (days ?: 1L),
        "studyTime" to (totals.readingUsage + totals.listeningUsage + totals.reviewUsage).toInt(),
        "writtenWords" to totals.writtenWords.toInt(), "speakingTime" to totals.speakingMinutes,
        "wpm" to if (totals.readingUsage > 0) (totals.wordsRead / totals.readingUsage).toInt() else 0,
    )
}
