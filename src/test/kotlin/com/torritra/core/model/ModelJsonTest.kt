/*
 * Feeds JSON shaped like the server's responses through a Moshi built with four hand-written
 * result adapters, with generated adapters found for the other models. It covers lessons, library
 * items, profile settings, language stats, cards and challenges. Each test checks selected parsed
 * fields. The roundTrip helper also checks that serialization is stable: writing, reading and
 * writing again gives the same JSON. The last test checks the required-field and non-null errors,
 * including the JSON paths they report.
 */
package com.torritra.core.model

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.torritra.core.model.challenge.ChallengeRanking
import com.torritra.core.model.lesson.Lesson
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.user.ProfileSettings
import com.torritra.core.network.adapters.ResultCardsAdapter
import com.torritra.core.network.adapters.ResultFuriganaAdapter
import com.torritra.core.network.adapters.ResultParagraphAdapter
import com.torritra.core.network.adapters.ResultWordsAdapter
import com.torritra.core.network.result.ResultCards
import com.torritra.core.network.result.ResultChallenge
import com.torritra.core.network.result.ResultLanguageStats
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.lang.reflect.Type

/**
 * JSON as the server sends it parses through the app's adapters and writes back the same.
 */
class ModelJsonTest {
    // The generated adapters are found by name; the @FromJson/@ToJson adapters are registered.
    private val moshi = Moshi.Builder()
        .add(ResultCardsAdapter())
        .add(ResultWordsAdapter())
        .add(ResultFuriganaAdapter())
        .add(ResultParagraphAdapter())
        .build()

    /** Parses [json], writes it and checks that the written JSON reads back to the same JSON. */
    private fun <T> roundTrip(type: Type, json: String): T {
        // Taking a reflect Type rather than a class lets parameterized types such as
        // List<ChallengeRanking> go through the same helper.
        val adapter = moshi.adapter<T>(type)
        // fromJson returns null only for a JSON null literal; every input here is an object or an
        // array.
        val value = adapter.fromJson(json)!!
        val written = adapter.toJson(value)
        // Compares the written JSON with its own re-serialization, not with the input, since
        // inputs carry unknown keys and omitted fields that the written form need not keep.
        assertEquals(written, adapter.toJson(adapter.fromJson(written)!!))
        return value
    }

    @Test
    fun lesson() {
        // The extra unknownKey must be skipped without error, and each translation object is read
        // into key/value form from its language and text.
        val lesson = roundTrip<Lesson>(
            Lesson::class.java,
            """{"id":7,"title":"Hola","newWordsCount":3,"isTaken":true,"videoUrl":null,"sharedByName":"Ana",
            "translation":{},"unknownKey":[1,2],
            "translationSentence":[{"index":1,"lessonId":7,"audio":1.5,"audioEnd":2.5,"text":"Hola.",
                "translations":[{"language":"en","text":"Hello."},{"language":"notes","text":"greeting","type":"notes"}]}],
            "nextLesson":{"id":8,"collectionTitle":"Course","status":"new","title":"Adios","image":null},
            "simplifiedTo":{"id":9,"status":"ready"},"metadata":{"importLesson":"web"},"tags":["a"]}""",
        )
        assertEquals(7, lesson.id)
        assertEquals(3, lesson.newWordsCount)
        // The "en" entry exposes its language as key and its text as value.
        assertEquals("Hello.", lesson.translationSentence.single().translations.first { it.key == "en" }.value)
        // The second translation keeps its optional type field, here "notes".
        assertEquals("notes", lesson.translationSentence.single().translations[1].type)
        assertEquals(8, lesson.nextLesson?.id)
        assertEquals(9, lesson.simplifiedTo?.id)
        assertEquals("web", lesson.metadata?.importLesson)
    }

    @Test
    fun libraryItem() {
        // JSON names differ from property names here: image_url fills mediaImageUrl, status
        // "private" gives isPrivate true, and readTimes, absent from the input, defaults to 0.0.
        val item = roundTrip<LibraryItem>(
            LibraryItem::class.java,
            """{"id":3,"type":"content","title":"Story","status":"private","duration":60,"image_url":"m.png",
            "source":{"name":"web","type":"site","url":"https://example.org"},"tags":["x","y"],"price":2}""",
        )
        assertEquals("m.png", item.mediaImageUrl)
        assertEquals(listOf("x", "y"), item.tags)
        assertTrue(item.isPrivate)
        assertEquals(0.0, item.readTimes)
    }

    @Test
    fun profileSettings() {
        // Keys containing colons and dots map to camel-case properties; ttsPriorAudio is read into
        // stopAudioToPlayTTS, and autoTTS, absent, stays null.
        val settings = roundTrip<ProfileSettings>(
            ProfileSettings::class.java,
            """{"web:reader:settings.fontSize":18,"web:reader:settings.rubyScript.ja":2,"web:reader:dailyGoalSeen":"2026-01-01",
            "web:library:recentSearches":["gato"],"web:reader:settings.ttsPriorAudio":true}""",
        )
        assertEquals(18, settings.webReaderSettingsFontSize)
        assertEquals(2, settings.webReaderSettingsRubyScriptJa)
        assertEquals(listOf("gato"), settings.webLibraryRecentSearches)
        assertEquals(true, settings.stopAudioToPlayTTS)
        assertEquals(null, settings.autoTTS)
    }

    @Test
    fun languageStats() {
        val names = listOf(
            "lessonCompleted", "speakingUsage", "coinsWords", "lessonShared", "translationsShared", "lessonPublished",
            "studyTime", "wpm", "lessonTaken", "translationsCreated", "learnedWords", "readingUsage", "listening",
            "earnedCoins", "coinsRead", "reviewUsage", "listeningUsage", "writing", "createdLingQs", "knownWords",
            "lessonImported", "translationsUsed", "reading", "coinsListen", "speaking",
        )
        // The stat at index i gets overall i.5 and change -i.0, so knownWords at index 19 has
        // overall 19.5, and speaking, the last at 24, has change -24.0.
        val json = names.mapIndexed { i, name -> "\"$name\":{\"overall\":$i.5,\"change\":-$i.0}" }
        val stats = roundTrip<ResultLanguageStats>(ResultLanguageStats::class.java, json.joinToString(",", "{", "}"))
        assertEquals(19.5, stats.knownWords.overall, 0.0)
        assertEquals(-24.0, stats.speaking.change, 0.0)
        // Every stat is required.
        val missing = json.filterNot { it.startsWith("\"wpm\"") }.joinToString(",", "{", "}")
        val error = assertThrows(JsonDataException::class.java) { moshi.adapter(ResultLanguageStats::class.java).fromJson(missing) }
        // The message is also the assertion's message, so a failure prints what Moshi actually
        // reported.
        assertTrue(error.message, error.message!!.contains("'wpm'"))
    }

    @Test
    fun cards() {
        // Cards come keyed by id; the key becomes the card's id.
        val cards = roundTrip<ResultCards>(ResultCards::class.java, """{"12":{"text":"hola"},"15":{"id":1,"text":"adiós"}}""")
        assertEquals(listOf(12 to "hola", 15 to "adiós"), cards.cards.map { it.id to it.text })
        // Writing puts the cards back under their id keys, each now carrying its id and a status
        // of 0 that the input did not have.
        assertEquals("""{"12":{"id":12,"text":"hola","status":0},"15":{"id":15,"text":"adiós","status":0}}""", moshi.adapter(ResultCards::class.java).toJson(cards))
    }

    @Test
    fun challenges() {
        // Nested participant, stats and extra.book parse, and the empty "object" inside book is
        // accepted.
        val challenge = roundTrip<ResultChallenge>(
            ResultChallenge::class.java,
            """{"id":4,"code":"ja-2026","title":"Read","level":"any","participantsCount":10,"rank":2,
            "participant":{"rank":2,"status":"joined","stats":{"knownWords":40,"knownWordsGoal":100},
                "extra":{"book":{"id":5,"mtime":"t","object":{}}}}}""",
        )
        assertEquals("ja-2026", challenge.code)
        assertEquals(40, challenge.participant?.stats?.knownWords)
        assertEquals(5, challenge.participant?.extra?.book?.id)
        // A list type needs a parameterized Type built with Types, since a class literal cannot
        // express List<ChallengeRanking>.
        val rankings = roundTrip<List<ChallengeRanking>>(
            Types.newParameterizedType(List::class.java, ChallengeRanking::class.java),
            """[{"rank":1,"score":300,"profile":{"username":"ana"}},{"rank":2,"score":250,"scoreBehindLeader":50,"profile":null}]""",
        )
        // A missing scoreBehindLeader reads as 0, and a null profile is accepted.
        assertEquals(listOf(1 to 0, 2 to 50), rankings.map { it.rank to it.scoreBehindLeader })
    }

    @Test
    fun requiredFieldsAndNullsAreChecked() {
        val lessonAdapter = moshi.adapter(Lesson::class.java)
        val missing = assertThrows(JsonDataException::class.java) {
            // The nulls given for translation, isTaken, videoUrl and sharedByName are accepted,
            // while the absent newWordsCount fails at the root path $.
            lessonAdapter.fromJson("""{"id":1,"translation":null,"isTaken":null,"videoUrl":null,"sharedByName":null}""")
        }
        assertEquals("Required value 'newWordsCount' missing at $", missing.message)
        // An explicit null for a non-null property fails with its path, $.title.
        val nullTitle = assertThrows(JsonDataException::class.java) { lessonAdapter.fromJson("""{"title":null,"newWordsCount":1}""") }
        assertEquals("Non-null value 'title' was null at $.title", nullTitle.message)
        val nullText = assertThrows(JsonDataException::class.java) {
            moshi.adapter(ResultCards::class.java).fromJson("""{"3":{"text":null}}""")
        }
        // The card key "3" appears in the path, $.3.text, so the card adapter reads each body
        // under its key.
        assertEquals("Non-null value 'text' was null at $.3.text", nullText.message)
    }
}
