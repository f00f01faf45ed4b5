// Part of the backend stand-in (BackendServer): lessons. A lesson's text is split into paragraphs,
// sentences and tokens, with each word's status for the user; reading, listening, completing,
// roses, bookmarks and sentence translations are kept and counted in the activity. Lesson audio is
// a silent WAV as long as the lesson, made on request.
package com.torritra.backend

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.URI
import java.time.Instant

fun Routes.lessonRoutes() {
    get("{language}/lessons/tags/") { call ->
        call.store.lessons.values.filter { it.language == call.language }.flatMap { it.data.tags }.distinct().sorted().map { mapOf("title" to it) }
    }

    post("{language}/lessons/save/") { call ->
        val lesson = call.lesson(call.required("lessonId").let { (it as Number).toInt() })
        val state = call.store.state(lesson.id)
        if (!state.taken) call.store.today(lesson.language).lessonsTaken++
        state.taken = true
        Unit
    }

    post("{language}/lessons/unsave/") { call ->
        call.store.state(call.lesson(call.required("lessonId").let { (it as Number).toInt() }).id).taken = false
        Unit
    }

    // The user's own lesson: put in their course of that title, else in a new course of theirs. A
    // web address's lesson is the page's text, titled with the page's title when none is given.
    post("{language}/lessons/import/") { call ->
        val store = call.store
        val page = call.body()["url"]?.let { readPage(it.toString()) }
        val title = call.body()["title"]?.toString()?.ifBlank { null } ?: page?.first ?: call.required("title").toString()
        val text = page?.second ?: call.required("text").toString()
        val courseTitle = call.body()["collectionTitle"]?.toString().orEmpty().ifBlank { "Quick Imports" }
        val courses = store.courses.values + store.lessons.values.map { it.course }
        val course = courses.firstOrNull { it.language == call.language && it.owner == store.user.id && it.title == courseTitle }
            ?: DataCourse(
                id = courses.maxOf { it.id } + 1, language = call.language, title = courseTitle,
                level = call.body()["level"]?.toString().orEmpty(), owner = store.user.id,
            ).also { store.data.courses += it }
        val data = DataLesson(store.lessons.keys.max() + 1, title, text, tags = (call.body()["tags"] as? List<*>).orEmpty().map { it.toString() })
        val lesson = Lesson(data, course, store.lessons.values.count { it.course.id == course.id } + 1, tokenize(text))
        store.lessons[data.id] = lesson
        course.lessons += data
        lesson.terms.forEach { store.wordId(lesson.language, it) }
        call.lessonItem(lesson)
    }

    // Starts the lessons' stats, unless they are kept already (from the lesson's first open).
    post("{language}/lessons/stats/") { call ->
        val lessons = call.bodyList().map { call.lesson((it as Number).toInt()) }
        lessons.forEach { call.store.lessonSnapshots.putIfAbsent(it.id, call.store.activity(it.language)) }
        Unit
    }

    get("{language}/lessons/{id}/") { call ->
        val lesson = call.lesson()
        val state = call.store.state(lesson.id).apply { opened = Instant.now().toString() }
        // The lesson's stats count from its first open
        call.store.lessonSnapshots.putIfAbsent(lesson.id, call.store.activity(lesson.language))
        val siblings = call.store.lessonsOf(lesson.course)
        val previous = siblings.getOrNull(lesson.pos - 2)
        val next = siblings.getOrNull(lesson.pos)
        val sentenceSeconds = lesson.duration.toFloat() / lesson.words.size.coerceAtLeast(1)
        var wordsBefore = 0
        var tokenIndex = 0
        call.lessonItem(lesson) + mapOf(
            "contentId" to lesson.id, "text" to lesson.data.text, "normalizedText" to lesson.words.joinToString(" "),
            "completed" to state.completed, "roseGiven" to state.roseGiven, "bookmark" to state.bookmark,
            "lastOpenTime" to state.opened, "previousLessonId" to previous?.id, "nextLessonId" to next?.id,
            "previousLesson" to previous?.let { call.reference(it) }, "nextLesson" to next?.let { call.reference(it) },
            "simplifiedTo" to lesson.data.simplifiedTo?.let { mapOf("id" to it) },
            "cards" to call.store.cardsIn(lesson).associate { it.pk.toString() to mapOf("text" to it.term, "status" to it.status, "srsDueDate" to it.srsDue?.toString()) },
            "words" to lesson.terms.associate {
                call.store.wordId(lesson.language, it).toString() to mapOf("text" to it, "status" to call.store.termStatus(lesson.language, it))
            },
            "tokenizedText" to lesson.paragraphs.map { paragraph ->
                paragraph.map { sentence ->
                    val start = wordsBefore * sentenceSeconds
                    wordsBefore += sentence.words.size
                    mapOf(
                        "index" to sentence.index, "text" to sentence.text, "normalizedText" to sentence.words.joinToString(" "),
                        "timestamp" to (call.store.timestamps[lesson.id]?.get(sentence.index) ?: listOf(start, wordsBefore * sentenceSeconds)),
                        "tokens" to sentence.pieces.mapIndexed { i, piece ->
                            val status = if (piece.isWord) call.store.termStatus(lesson.language, piece.term) else null
                            mapOf(
                                "text" to piece.text, "whitespace" to piece.whitespace, "index" to tokenIndex++,
                                "indexInSentence" to i, "isNumber" to piece.isNumber,
                                "punct" to if (piece.isWord || piece.isNumber) null else piece.text,
                                "wordId" to if (piece.isWord) call.store.wordId(lesson.language, piece.term) else 0,
                                "isKnown" to (status == "known"), "isUnknown" to (status == "new"), "isIgnored" to (status == "ignored"),
                            )
                        },
                    )
                }
            },
        )
    }

    // A lesson's info sheet: the lesson, its course's size, the user's note and the playlists that hold it.
    get("{language}/lessons/{id}/info/") { call ->
        val lesson = call.lesson()
        val playlists = call.store.playlists(lesson.language).filter { lesson.id in it.lessons }
        call.lessonItem(lesson) + mapOf(
            "language" to lesson.language, "lessonsCount" to call.store.lessonsOf(lesson.course).size,
            "notes" to call.store.lessonStates[lesson.id]?.note, "playlistsCount" to playlists.size,
            "playlistItemId" to playlists.firstOrNull()?.pk?.toString(),
        )
    }

    post("{language}/lessons/{id}/bookmark/") { call ->
        val lesson = call.lesson()
        val wordIndex = call.query["wordIndex"]?.toIntOrNull() ?: throw HttpError(400, mapOf("wordIndex" to listOf("This field is required.")))
        val now = Instant.now().toString()
        val state = call.store.state(lesson.id)
        state.note = call.body().string("note")
        state.bookmark = mapOf("wordIndex" to wordIndex, "client" to (call.body().string("platform") ?: "Android"), "timestamp" to now, "languageTimestamp" to now)
        state.bookmark
    }

    post("{language}/lessons/{id}/complete/") { call ->
        val lesson = call.lesson()
        call.store.state(lesson.id).apply {
            completed = true
            readTimes += 1
        }
        call.store.today(lesson.language).apply {
            lessonsCompleted++
            wordsRead += lesson.words.size
        }
        val course = call.store.lessonsOf(lesson.course)
        val more = (course.drop(lesson.pos) + course.take(lesson.pos - 1)).filter { call.store.lessonStates[it.id]?.completed != true }.take(3)
        mapOf("moreLessons" to more.map { mapOf("id" to it.id, "title" to it.data.title, "status" to call.status(it.course)) })
    }

    // A lesson bought with coins: the server keeps it as the user's.
    post("lessons/{id}/purchase/") { call ->
        val id = call.intParam("id")
        if (id !in call.store.lessons) throw HttpError(404, detail("No lesson $id."))
        if (call.body()["purchased"] == true) call.store.purchasedLessons += id else call.store.purchasedLessons -= id
        Unit
    }

    post("{language}/lessons/{id}/rose/") { call ->
        call.store.state(call.lesson().id).roseGiven = true
        Unit
    }

    // Audio made with a text-to-speech voice: here the same silent WAV, ready as soon as it is asked for.
    post("{language}/lessons/{id}/audio/") { call ->
        call.store.lessonVoices[call.lesson().id] = call.required("app").toString() to call.required("voice").toString()
        Unit
    }

    get("{language}/lessons/{id}/audio/") { call ->
        val lesson = call.lesson()
        if (lesson.id !in call.store.lessonVoices) throw HttpError(404, detail("No audio was made for this lesson."))
        mapOf("audioUrl" to call.audioUrl(lesson), "pending" to false)
    }

    post("{language}/lessons/{id}/stats/") { call ->
        val lesson = call.lesson()
        call.required("automatic")
        val read = (call.body()["readTimes"] as? Number)?.toDouble() ?: 0.0
        val listen = (call.body()["listenTimes"] as? Number)?.toDouble() ?: 0.0
        call.store.state(lesson.id).apply {
            readTimes += read
            listenTimes += listen
        }
        call.store.today(lesson.language).apply {
            wordsRead += read * lesson.words.size
            listeningSeconds += listen * lesson.duration
        }
        Unit
    }

    // The lesson no longer counts in the user's stats: what it gains is no longer counted.
    delete("{language}/lessons/{id}/stats/") { call ->
        call.store.lessonSnapshots.remove(call.lesson().id)
        Unit
    }

    // A lesson for sale becomes the user's at its price; only a premium account (a tier above the
    // free one) may buy it.
    post("{language}/lessons/{id}/buy/") { call ->
        val lesson = call.lesson()
        if ((call.store.user.tier["level"] as? Number ?: 0).toInt() == 0) throw HttpError(402, detail("Buying a lesson needs a premium account."))
        if ((call.required("price") as Number).toInt() != lesson.data.price) throw HttpError(400, mapOf("price" to listOf("The lesson's price is ${lesson.data.price}.")))
        call.store.state(lesson.id).taken = true
        Unit
    }

    get("{language}/lessons/{id}/stats/") { call ->
        val lesson = call.lesson()
        val before = call.store.lessonSnapshots[lesson.id] ?: throw HttpError(404, detail("No stats were started for this lesson."))
        val now = call.store.activity(lesson.language)
        mapOf(
            "readWords" to now.wordsRead - before.wordsRead, "lingqsCreated" to now.cardsCreated - before.cardsCreated,
            "knownWords" to now.knownWords - before.knownWords, "listeningTime" to now.listeningMinutes - before.listeningMinutes,
            "C1" to (now.knownWords + now.cardsCreated - before.knownWords - before.cardsCreated), "earnedCoins" to now.coins - before.coins,
        )
    }

    post("{language}/lessons/{id}/report/") { call ->
        call.store.reports += mapOf("lesson" to call.lesson().id) + call.body()
        Unit
    }

    get("{language}/lessons/{id}/translations/") { call -> call.translations(call.lesson()) }

    post("{language}/lessons/{id}/translations/") { call ->
        val lesson = call.lesson()
        val byIndex = call.store.translations.getOrPut(lesson.id) { HashMap() }
        call.bodyList().forEach { item ->
            val sentence = item as Map<String, Any?>
            val index = sentence.int("index")?.takeIf { i -> lesson.sentences.any { it.index == i } }
                ?: throw HttpError(400, mapOf("index" to listOf("No sentence ${sentence["index"]}.")))
            if (sentence["action"] == "delete") {
                byIndex.remove(index)
            } else {
                val text = sentence["text"] as? String
                if (!text.isNullOrBlank()) call.store.lessons[lesson.id] = call.store.lessons.getValue(lesson.id).withSentence(index, text)
                (sentence["timestamp"] as? List<*>)?.takeIf { it.size == 2 }?.let { bounds ->
                    call.store.timestamps.getOrPut(lesson.id) { HashMap() }[index] = bounds.map { (it as Number).toDouble() }
                }
                (sentence["translations"] as? List<*>).orEmpty().forEach {
                    val translation = it as Map<*, *>
                    byIndex.getOrPut(index) { HashMap() }[translation["language"].toString()] = translation["text"].toString()
                    call.store.today(lesson.language).translations++
                }
            }
        }
        call.translations(call.lesson())
    }

    post("{language}/words/ignore/") { call -> call.setWords("ignored") }

    post("{language}/words/known/") { call -> call.setWords("known") }
}

fun Routes.mediaRoutes() {
    get("audio/{file}", open = true) { call ->
        val lesson = call.store.lessons[call.param("file").removeSuffix(".wav").toIntOrNull()] ?: throw HttpError(404, detail("No such audio."))
        Media("audio/wav", silence(lesson.duration))
    }
}

/** The title and text of the web page at [url], as a page reader gives them: the body's blocks, a line each, without tags. */
private fun readPage(url: String): Pair<String, String> {
    val html = runCatching { URI(url).toURL().readText() }.getOrElse { throw HttpError(400, mapOf("url" to listOf("The page could not be read."))) }
    fun String.plain() = replace(Regex("<[^>]*>"), "").replace(Regex("&#(\\d+);")) { it.groupValues[1].toInt().toChar().toString() }
        .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&")
    val title = Regex("(?is)<title[^>]*>(.*?)</title>").find(html)?.groupValues?.get(1)?.plain()?.trim().orEmpty()
    val body = Regex("(?is)<body[^>]*>(.*)</body>").find(html)?.groupValues?.get(1) ?: html
    val text = body.replace(Regex("(?is)<(script|style|nav|header|footer)\\b.*?</\\1>"), "")
        .replace(Regex("(?i)<(br|/?(p|div|h[1-6]|li|blockquote))\\b[^>]*>"), "\n").plain()
        .lines().map { it.replace(Regex("\\s+"), " ").trim() }.filter { it.isNotEmpty() }.joinToString("\n")
    return title to text
}

fun Call.lesson(id: Int = intParam("id")): Lesson =
    store.lessons[id]?.takeIf { it.language == language } ?: throw HttpError(404, detail("No lesson $id."))

private fun Call.reference(lesson: Lesson) = mapOf(
    "id" to lesson.id, "title" to lesson.data.title, "collectionTitle" to lesson.course.title, "status" to status(lesson.course),
    "isTaken" to (store.lessonStates[lesson.id]?.taken == true), "duration" to lesson.duration, "price" to lesson.data.price,
)

/** Each sentence with its translations: the data file's English, replaced by what the user posted. */
private fun Call.translations(lesson: Lesson): List<Map<String, Any?>> {
    var wordsBefore = 0
    val seconds = lesson.duration.toDouble() / lesson.words.size.coerceAtLeast(1)
    return lesson.sentences.map { sentence ->
        val start = wordsBefore * seconds
        wordsBefore += sentence.words.size
        val texts = lesson.data.translations.getOrNull(sentence.index - 1)?.let { mapOf("en" to it) }.orEmpty() +
            store.translations[lesson.id]?.get(sentence.index).orEmpty()
        mapOf(
            "index" to sentence.index, "text" to sentence.text,
            "timestamp" to (store.timestamps[lesson.id]?.get(sentence.index) ?: listOf(start, wordsBefore * seconds)),
            "translations" to texts.map { (language, text) -> mapOf("language" to language, "text" to text, "type" to if (language == "notes") "notes" else "translation") },
        )
    }
}

/** Sets the words' status; a word that has a card gets the card's status for it instead. */
private fun Call.setWords(status: String) {
    val language = language
    (required("wordIds") as List<*>).forEach { id ->
        val (wordLanguage, term) = store.wordTerm((id as Number).toInt())?.takeIf { it.first == language }
            ?: throw HttpError(400, mapOf("wordIds" to listOf("No word $id in $language.")))
        val card = store.card(wordLanguage, term)
        if (card != null) store.setCardStatus(card, if (status == "known") 4 else 5) else store.setWordStatus(language, term, status)
    }
}

/** A WAV of [seconds] of silence, 8 kHz, 8 bits, mono. */
internal fun silence(seconds: Int): ByteArray {
    val samples = seconds * 8000
    val out = ByteArrayOutputStream()
    DataOutputStream(out).apply {
        fun int(value: Int) = writeInt(Integer.reverseBytes(value))
        fun short(value: Int) = writeShort(java.lang.Short.reverseBytes(value.toShort()).toInt())
        writeBytes("RIFF"); int(36 + samples); writeBytes("WAVEfmt ")
        int(16); short(1); short(1); int(8000); int(8000); short(1); short(8)
        writeBytes("data"); int(samples)
        write(ByteArray(samples) { 128.toByte() })
    }
    return out.toByteArray()
}
