// Part of the backend stand-in (BackendServer): what it keeps in memory. The starting content
// comes from the data file; everything the app posts (cards, word statuses, hints, lesson
// progress, playlists, settings, challenge membership, ...) is kept here, and the answers are
// worked out from it.
package com.torritra.backend

import java.time.Clock
import java.time.LocalDate
import java.util.Locale

class BackendStore(val data: BackendData, private val clock: Clock = Clock.systemUTC()) {
    val user: DataUser get() = data.user

    /** The day the server started; the data file counts its days from it. */
    val startDay: LocalDate = today()

    fun today(): LocalDate = LocalDate.now(clock)

    fun day(offset: Int): LocalDate = startDay.plusDays(offset.toLong())

    // Sign-in: the codes sent by email, and the links "sent" (printed and kept here).
    val loginCodes = HashMap<String, String>()
    val outbox = mutableListOf<String>()
    /** The accounts signed up, by email: their fields as posted. */
    val accounts = HashMap<String, Map<String, Any?>>()

    // Words get one id each, per language and lower-cased term.
    private val wordIds = LinkedHashMap<String, Int>()
    private val wordTerms = HashMap<Int, Pair<String, String>>()

    fun wordId(language: String, term: String): Int = wordIds.getOrPut("$language:$term") {
        (wordIds.size + 1).also { wordTerms[it] = language to term }
    }

    fun wordTerm(id: Int): Pair<String, String>? = wordTerms[id]

    val courses: Map<Int, DataCourse> get() = data.courses.associateBy { it.id }
    val lessons: MutableMap<Int, Lesson> = data.courses.flatMap { course ->
        course.lessons.mapIndexed { pos, lesson -> Lesson(lesson, course, pos + 1, tokenize(lesson.text)) }
    }.associateByTo(LinkedHashMap()) { it.id }.onEach { (_, lesson) -> lesson.terms.forEach { wordId(lesson.language, it) } }

    fun lessonsOf(course: DataCourse): List<Lesson> = course.lessons.mapNotNull { lessons[it.id] }

    // What the user changed
    val profile = LinkedHashMap<String, Any?>(
        mapOf(
            "firstName" to user.firstName, "lastName" to user.lastName, "email" to user.email,
            "active_language" to user.activeLanguage, "dictionary_locale" to user.dictionaryLocale,
        ),
    )
    val settings = LinkedHashMap(user.settings)
    val contexts = LinkedHashMap<String, MutableMap<String, Any?>>().apply {
        user.languages.forEach { put(it, mutableMapOf("repetitionLingQs" to 25, "emailLotd" to "", "siteLotd" to "", "feedLevels" to List(6) { "true" })) }
    }
    val wordStatuses = HashMap<String, String>()
    val cards = LinkedHashMap<Int, Card>()
    private var nextCardPk = 1000
    val hints = LinkedHashMap<Int, Hint>().apply {
        data.meanings.forEachIndexed { i, m ->
            put(i + 1, Hint(i + 1, m.language, m.term.lowercase(Locale.ROOT), m.locale, m.text, m.popularity, m.creator))
        }
    }
    private var nextHintId = 1000
    val lessonStates = HashMap<Int, LessonState>()
    val translations = HashMap<Int, MutableMap<Int, MutableMap<String, String>>>()
    /** Audio bounds in seconds that the user set, by lesson and sentence. */
    val timestamps = HashMap<Int, MutableMap<Int, List<Double>>>()
    val reports = mutableListOf<Map<String, Any?>>()
    val lessonSnapshots = HashMap<Int, Totals>()
    private val days = HashMap<Pair<String, LocalDate>, Day>()
    val pinnedShelves = HashSet<String>()
    val likedCourses = HashSet<Int>()
    val purchasedLessons = HashSet<Int>()
    val blacklistedCourses = HashMap<String, MutableSet<Int>>()
    val blacklistedSources = HashMap<String, MutableSet<String>>()
    val userDictionaries = HashMap<String, MutableList<Int>>()
    val playlists = mutableListOf<Playlist>()
    private var nextPlaylistPk = 1
    val readNotifications = HashSet<Int>()
    val seenNotices = HashSet<Int>()
    val memberships = HashMap<String, Membership>()
    /** The voice (app and name) that each lesson's audio was made with. */
    val lessonVoices = HashMap<Int, Pair<String, String>>()

    // Texts said by a text-to-speech voice, numbered from 1.
    val utterances = mutableListOf<String>()
    /** The devices that get the user's push notifications, by token. */
    val devices = HashMap<String, Map<String, Any?>>()
    val milestonesGained = HashMap<String, LocalDate>()

    fun state(lessonId: Int): LessonState = lessonStates.getOrPut(lessonId) { LessonState() }

    // Words and cards

    fun card(language: String, term: String): Card? = cards.values.firstOrNull { it.language == language && it.term == term }

    /** "card", "known", "ignored" or "new". */
    fun termStatus(language: String, term: String): String =
        if (card(language, term) != null) "card" else wordStatuses["$language:$term"] ?: "new"

    fun setWordStatus(language: String, term: String, status: String) {
        if (status == "known" && termStatus(language, term) != "known") today(language).knownWords++
        wordStatuses["$language:$term"] = status
    }

    fun createCard(language: String, term: String, fields: Map<String, Any?>): Card {
        val card = Card(nextCardPk++, language, term)
        wordId(language, term)
        cards[card.pk] = card
        today(language).cardsCreated++
        updateCard(card, fields)
        if (fields["status"] == null) setCardStatus(card, 0)
        return card
    }

    /** Applies the fields that are given: status, extended_status, fragment, notes, tags, hints. */
    fun updateCard(card: Card, fields: Map<String, Any?>) {
        fields["fragment"]?.let { card.fragment = it.toString() }
        fields["notes"]?.let { card.notes = it.toString() }
        fields["extended_status"]?.let { card.extendedStatus = (it as Number).toInt() }
        fields["tags"]?.let { tags -> card.tags = (tags as List<*>).map { it.toString() } }
        fields["hints"]?.let { list ->
            card.hints.clear()
            (list as List<*>).forEach { card.hints += addHint(card.language, card.term, it as Map<*, *>) }
        }
        fields["status"]?.let { setCardStatus(card, (it as Number).toInt()) }
    }

    fun addHint(language: String, term: String, fields: Map<*, *>): Hint {
        val hint = Hint(
            nextHintId++, language, term, fields["locale"]?.toString() ?: user.dictionaryLocale,
            fields["text"]?.toString().orEmpty(), 0, user.id, fields["is_google_translate"] == true,
        )
        hints[hint.id] = hint
        return hint
    }

    /** A status of 4 (known) counts a known word, 3 (learned) or more a learned card. */
    fun setCardStatus(card: Card, status: Int) {
        if (status !in 0..5) throw HttpError(400, detail("Status must be from 0 to 5."))
        if (status == 4 && card.status != 4) today(card.language).knownWords++
        if (status >= 3 && card.status < 3 && status != 5) today(card.language).cardsLearned++
        card.status = status
        card.srsDue = SRS_DAYS.getOrNull(status)?.let { today().plusDays(it) }
    }

    /** The cards whose term, a word or a phrase, stands in the lesson. */
    fun cardsIn(lesson: Lesson): List<Card> = cards.values.filter { it.language == lesson.language && lesson.contains(it.term) }

    fun hintsFor(language: String, term: String): List<Hint> =
        hints.values.filter { it.language == language && it.term == term }

    // Activity, per language and day

    fun today(language: String): Day = days.getOrPut(language to today()) { Day() }

    fun activity(language: String?, from: LocalDate = LocalDate.MIN, to: LocalDate = today()): Totals =
        Totals(days.filter { (key, _) -> (language == null || key.first == language) && key.second in from..to }.values)

    fun dayActivity(language: String, date: LocalDate): Day? = days[language to date]

    fun knownWordsTotal(language: String): Int =
        wordStatuses.count { (key, status) -> key.startsWith("$language:") && status == "known" } +
            cards.values.count { it.language == language && it.status == 4 }

    /** Days in a row, up to today, on which the daily goal was met; today counts once it is met. */
    fun streak(language: String, upTo: LocalDate = today()): Int {
        var date = if (goalMet(language, upTo)) upTo else upTo.minusDays(1)
        var count = 0
        while (goalMet(language, date)) {
            count++
            date = date.minusDays(1)
        }
        return count
    }

    fun goalMet(language: String, date: LocalDate): Boolean = (dayActivity(language, date)?.coins ?: 0.0) >= user.dailyGoal

    // Playlists: each language has a default one, made when first asked for.

    fun playlists(language: String): List<Playlist> {
        if (playlists.none { it.language == language && it.isDefault }) {
            playlists.add(0, Playlist(nextPlaylistPk++, language, "Favorites", isDefault = true))
        }
        return playlists.filter { it.language == language }
    }

    fun createPlaylist(language: String, title: String): Playlist =
        Playlist(nextPlaylistPk++, language, title, isDefault = false).also { playlists += it }

    fun isFavorite(lessonId: Int): Boolean = playlists.any { it.isDefault && lessonId in it.lessons }

    companion object {
        /** Days until a card of each status is due again; known and ignored cards are not due. */
        val SRS_DAYS = listOf(1L, 3L, 7L, 14L)
    }
}

class Lesson(val data: DataLesson, val course: DataCourse, val pos: Int, val paragraphs: List<List<Sentence>>) {
    val id: Int get() = data.id
    val language: String get() = course.language
    val sentences: List<Sentence> = paragraphs.flatten()
    val words: List<String> = sentences.flatMap { it.words }
    val terms: Set<String> = words.toSet()

    /** Seconds, at 150 words a minute. */
    val duration: Int = maxOf(5, words.size * 60 / 150)
    private val joined = sentences.joinToString(" ", " ", " ") { it.words.joinToString(" ") }

    fun contains(term: String): Boolean = " $term " in joined

    /** The lesson with sentence [index]'s text set to [text], split into its pieces again. */
    fun withSentence(index: Int, text: String) = Lesson(
        data, course, pos,
        paragraphs.map { paragraph ->
            paragraph.map { if (it.index == index) Sentence(index, text, tokenize(text).flatten().flatMap { s -> s.pieces }) else it }
        },
    )
}

class Sentence(val index: Int, val text: String, val pieces: List<Piece>) {
    val words: List<String> get() = pieces.filter { it.isWord }.map { it.term }
}

/** A word, a number or punctuation, with the whitespace that follows it. */
class Piece(val text: String, val whitespace: String) {
    val isWord = text.any { it.isLetter() }
    val isNumber = !isWord && text.all { it.isDigit() }
    val term: String = text.lowercase(Locale.ROOT)
}

private val PIECE = Regex("[\\p{L}\\p{M}\\p{N}]+|[^\\s\\p{L}\\p{M}\\p{N}]+")
private val SENTENCE_END = Regex("(?<=[.!?…])\\s+")

/** Paragraphs are the text's lines; sentences end at . ! ? or …; numbering runs across paragraphs. */
fun tokenize(text: String): List<List<Sentence>> {
    var index = 0
    return text.lines().map { it.trim() }.filter { it.isNotEmpty() }.map { paragraph ->
        SENTENCE_END.split(paragraph).map { sentence ->
            val matches = PIECE.findAll(sentence).toList()
            val pieces = matches.mapIndexed { i, m ->
                Piece(m.value, sentence.substring(m.range.last + 1, matches.getOrNull(i + 1)?.range?.first ?: sentence.length))
            }
            Sentence(++index, sentence, pieces)
        }
    }
}

class Card(val pk: Int, val language: String, val term: String) {
    var fragment: String? = null
    var status = 0
    var extendedStatus: Int? = null
    var notes: String? = null
    val hints = mutableListOf<Hint>()
    var tags: List<String> = emptyList()
    var srsDue: LocalDate? = null
}

class Hint(
    val id: Int,
    val language: String,
    val term: String,
    var locale: String,
    var text: String,
    var popularity: Int,
    val creator: Int?,
    var isGoogleTranslate: Boolean = false,
)

class LessonState {
    var readTimes = 0.0
    var listenTimes = 0.0
    var completed = false
    var roseGiven = false
    var taken = false
    var opened: String? = null
    var bookmark: Map<String, Any?>? = null
    var note: String? = null
}

class Day {
    var knownWords = 0
    var cardsCreated = 0
    var cardsLearned = 0
    var wordsRead = 0.0
    var listeningSeconds = 0.0
    var writtenWords = 0.0
    var speakingMinutes = 0.0
    var lessonsCompleted = 0
    var lessonsTaken = 0
    var translations = 0
    var readingUsage = 0.0
    var listeningUsage = 0.0
    var reviewUsage = 0.0

    /** A coin for each known word and card, one for each 100 words read and 10 minutes listened. */
    val coins: Double get() = knownWords + cardsCreated + wordsRead / 100 + listeningSeconds / 600
}

/** The sums of some days' activity. */
class Totals(days: Collection<Day>) {
    val knownWords = days.sumOf { it.knownWords }
    val cardsCreated = days.sumOf { it.cardsCreated }
    val cardsLearned = days.sumOf { it.cardsLearned }
    val wordsRead = days.sumOf { it.wordsRead }
    val listeningMinutes = days.sumOf { it.listeningSeconds } / 60
    val writtenWords = days.sumOf { it.writtenWords }
    val speakingMinutes = days.sumOf { it.speakingMinutes }
    val lessonsCompleted = days.sumOf { it.lessonsCompleted }
    val lessonsTaken = days.sumOf { it.lessonsTaken }
    val translations = days.sumOf { it.translations }
    val readingUsage = days.sumOf { it.readingUsage }
    val listeningUsage = days.sumOf { it.listeningUsage }
    val reviewUsage = days.sumOf { it.reviewUsage }
    val coins = days.sumOf { it.coins }

    /** A challenge's metric or a stat by name. */
    fun stat(name: String): Double = when (name) {
        "knownWords" -> knownWords.toDouble()
        "readWords" -> wordsRead
        "cardsCreated" -> cardsCreated.toDouble()
        "cardsLearned" -> cardsLearned.toDouble()
        "listeningTime" -> listeningMinutes
        else -> coins
    }
}

class Playlist(val pk: Int, val language: String, var title: String, val isDefault: Boolean) {
    val lessons = mutableListOf<Int>()
    /** The courses put whole into the playlist, by id, with their places in it. */
    val courses = mutableMapOf<Int, Int>()
    /** The places of the lessons put in one by one; a lesson without one has its index. */
    val positions = mutableMapOf<Int, Int>()

    fun position(lessonId: Int): Int = positions[lessonId] ?: lessons.indexOf(lessonId)

    /** The place after every lesson and course of the playlist. */
    fun nextPosition(): Int = ((lessons.map { position(it) } + courses.values).maxOrNull() ?: -1) + 1
}

class Membership(val joined: LocalDate, var book: Int?)
