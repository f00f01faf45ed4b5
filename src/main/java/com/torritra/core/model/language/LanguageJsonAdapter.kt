/*
 * Converts between JSON objects and Language values for Moshi, reading with the names in options
 * and writing every property back under the same names. fromJson collects each recognised field
 * into a local and rejects JSON nulls in non-nullable fields. It also records in a bit mask which
 * defaulted fields appeared. When every tracked field was present it calls the Language
 * constructor directly. Otherwise it calls Kotlin's default-argument constructor through
 * reflection, cached in cachedConstructor, so absent fields take their declared defaults. The
 * options order, the when branches, the mask bits and the reflective parameter list must all stay
 * in step.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Builds all its delegate adapters from the given Moshi once, at construction, and reuses them for
 * every read and write.
 */
class LanguageJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Language>() {
    /**
     * A name's index in this list is what selectName returns, so each position must match its
     * branch in fromJson and its mask bit: code is 0 and bit 0, lotdDates is 17 and bit 17.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "code",
            "pk",
            "url",
            "tags",
            "supported",
            "title",
            "lastUsed",
            "knownWords",
            "dictionaryLocaleActive",
            "grammarResourceSlug",
            "studyStats",
            "intense",
            "streakDays",
            "repetitionLingQs",
            "emailLotd",
            "siteLotd",
            "feedLevels",
            "lotdDates",
        )

    /**
     * Shared by code and title; fromJson turns a null result into an unexpectedNull error for
     * whichever field is being read.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "code",
        )

    /**
     * Reads and writes the primitive Int properties pk, knownWords, streakDays and
     * repetitionLingQs.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType,
            emptySet(),
            "pk",
        )

    /**
     * Same String type as stringAdapter, but the nullable fields it serves keep a null result
     * instead of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "url",
        )

    /**
     * Used for tags and lotdDates, whose null results are rejected; feedLevels uses the nullable
     * twin below.
     */
    private val stringListAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                String::class.java,
            ),
            emptySet(),
            "tags",
        )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.javaPrimitiveType,
            emptySet(),
            "supported",
        )

    /**
     * Delegates the nested studyStats object to whatever adapter Moshi provides for
     * LanguageStudyStats.
     */
    private val studyStatsAdapter: JsonAdapter<LanguageStudyStats> =
        moshi.adapter(
            LanguageStudyStats::class.java,
            emptySet(),
            "studyStats",
        )

    private val nullableStringListAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                String::class.java,
            ),
            emptySet(),
            "feedLevels",
        )

    @Volatile
    private var cachedConstructor: Constructor<Language>? = null

    override fun fromJson(reader: JsonReader): Language {
        // Locals hold each field as read; a field absent from the JSON keeps its initial value
        // here.
        var localCode: String? = null
        // Primitive-backed locals start at 0 or false, not null, because reflective newInstance
        // cannot pass null to a primitive Int or Boolean parameter. When the field is absent, its
        // mask bit stays set and the constructor swaps in the declared default.
        var localPk: Int? = 0
        var localUrl: String? = null
        var localTags: List<String>? = null
        var localSupported: Boolean? = false
        var localTitle: String? = null
        var localLastUsed: String? = null
        var localKnownWords: Int? = 0
        var localDictionaryLocaleActive: String? = null
        var localGrammarResourceSlug: String? = null
        var localStudyStats: LanguageStudyStats? = null
        var localIntense: String? = null
        var localStreakDays: Int? = 0
        var localRepetitionLingQs: Int? = 0
        var localEmailLotd: String? = null
        var localSiteLotd: String? = null
        var localFeedLevels: List<String>? = null
        var localLotdDates: List<String>? = null

        // All 32 bits start set, and reading a field clears its bit. A bit still set later tells
        // the default-argument constructor to use that parameter's default. Bits 18 to 31 are
        // never cleared.
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Fields may arrive in any order, and a repeated name overwrites the earlier value; -1
            // means the name is not in options.
            when (reader.selectName(options)) {
                -1 ->
                    {
                        // Unknown name, skip it.
                        reader.skipName()
                        reader.skipValue()
                    }
                0 -> {
                    localCode =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "code",
                                "code",
                                reader,
                            )
                    // 0xfffffffe clears only bit 0, the code bit; each later branch clears the bit
                    // equal to its own index, e.g. 0xfffffffd for bit 1.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    localPk =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "pk",
                                "pk",
                                reader,
                            )
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    // A JSON null is kept for url, yet the bit is still cleared, so an explicit
                    // null is passed instead of the default.
                    localUrl = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    localTags =
                        stringListAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "tags",
                                "tags",
                                reader,
                            )
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    localSupported =
                        booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "supported",
                                "supported",
                                reader,
                            )
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    localTitle =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "title",
                                "title",
                                reader,
                            )
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    localLastUsed = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    localKnownWords =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "knownWords",
                                "knownWords",
                                reader,
                            )
                    mask = mask and 0xffffff7f.toInt()
                }
                8 -> {
                    localDictionaryLocaleActive = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> {
                    localGrammarResourceSlug = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffdff.toInt()
                }
                // studyStats and intense clear no mask bit, which is why bits 10 and 11 remain set
                // in the expected mask below. The value read, or null if the name never appears,
                // is handed to whichever constructor path runs.
                10 -> {
                    localStudyStats = studyStatsAdapter.fromJson(reader)
                }
                11 -> {
                    localIntense = nullableStringAdapter.fromJson(reader)
                }
                12 -> {
                    localStreakDays =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "streakDays",
                                "streakDays",
                                reader,
                            )
                    mask = mask and 0xffffefff.toInt()
                }
                13 -> {
                    localRepetitionLingQs =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "repetitionLingQs",
                                "repetitionLingQs",
                                reader,
                            )
                    mask = mask and 0xffffdfff.toInt()
                }
                14 -> {
                    localEmailLotd = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffbfff.toInt()
                }
                15 -> {
                    localSiteLotd = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffff7fff.toInt()
                }
                16 -> {
                    localFeedLevels = nullableStringListAdapter.fromJson(reader)
                    mask = mask and 0xfffeffff.toInt()
                }
                17 -> {
                    localLotdDates =
                        stringListAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "lotdDates",
                                "lotdDates",
                                reader,
                            )
                    mask = mask and 0xfffdffff.toInt()
                }
            }
        }
        reader.endObject()

        // 0xfffc0c00 has bits 0 to 17 cleared except bits 10 and 11, meaning every tracked field
        // was present. Example: JSON lacking only url leaves bit 2 set, giving 0xfffc0c04, so the
        // reflective path runs and url gets its default.
        return if (mask == 0xfffc0c00.toInt()) {
            // The casts and !! cannot fail here, since reaching this branch means every
            // non-nullable field was read and checked for null.
            Language(
                code = localCode as String,
                pk = localPk!!,
                url = localUrl,
                tags = localTags as List<String>,
                supported = localSupported!!,
                title = localTitle as String,
                lastUsed = localLastUsed,
                knownWords = localKnownWords!!,
                dictionaryLocaleActive = localDictionaryLocaleActive,
                grammarResourceSlug = localGrammarResourceSlug,
                studyStats = localStudyStats,
                intense = localIntense,
                streakDays = localStreakDays!!,
                repetitionLingQs = localRepetitionLingQs!!,
                emailLotd = localEmailLotd,
                siteLotd = localSiteLotd,
                feedLevels = localFeedLevels,
                lotdDates = localLotdDates as List<String>,
            )
        } else {
            // The lookup lists Language's 18 parameter types, then the Int mask and the marker
            // type that Kotlin adds to its default-argument constructor; the order must match the
            // properties exactly.
            val localConstructor: Constructor<Language> =
                this.cachedConstructor
                    ?: Language::class.java
                        .getDeclaredConstructor(
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            String::class.java,
                            List::class.java,
                            Boolean::class.javaPrimitiveType,
                            String::class.java,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            String::class.java,
                            String::class.java,
                            LanguageStudyStats::class.java,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            String::class.java,
                            String::class.java,
                            List::class.java,
                            List::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER,
                        ).also { cachedConstructor = it }
            // mask fills the slot after the 18 values and null fills the marker slot. Placeholder
            // values of absent fields are replaced by defaults wherever their bit is set.
            localConstructor.newInstance(
                localCode,
                localPk,
                localUrl,
                localTags,
                localSupported,
                localTitle,
                localLastUsed,
                localKnownWords,
                localDictionaryLocaleActive,
                localGrammarResourceSlug,
                localStudyStats,
                localIntense,
                localStreakDays,
                localRepetitionLingQs,
                localEmailLotd,
                localSiteLotd,
                localFeedLevels,
                localLotdDates,
                mask,
                null,
            )
        }
    }

    /**
     * Writes all 18 names in the same order as options, each through the same adapter used to read
     * it.
     */
    override fun toJson(
        writer: JsonWriter,
        value: Language?,
    ) {
        // Null Language values are rejected here rather than written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        return with(writer) {
            beginObject()
            name("code")
            stringAdapter.toJson(writer, value.code)
            name("pk")
            intAdapter.toJson(writer, value.pk)
            name("url")
            // A null url goes to the writer as JSON null; whether the name stays in the output
            // depends on the writer's serializeNulls setting, and the same holds for every
            // nullable property below.
            nullableStringAdapter.toJson(writer, value.url)
            name("tags")
            stringListAdapter.toJson(writer, value.tags)
            name("supported")
            booleanAdapter.toJson(writer, value.supported)
            name("title")
            stringAdapter.toJson(writer, value.title)
            name("lastUsed")
            nullableStringAdapter.toJson(writer, value.lastUsed)
            name("knownWords")
            intAdapter.toJson(writer, value.knownWords)
            name("dictionaryLocaleActive")
            nullableStringAdapter.toJson(writer, value.dictionaryLocaleActive)
            name("grammarResourceSlug")
            nullableStringAdapter.toJson(writer, value.grammarResourceSlug)
            name("studyStats")
            studyStatsAdapter.toJson(writer, value.studyStats)
            name("intense")
            nullableStringAdapter.toJson(writer, value.intense)
            name("streakDays")
            intAdapter.toJson(writer, value.streakDays)
            name("repetitionLingQs")
            intAdapter.toJson(writer, value.repetitionLingQs)
            name("emailLotd")
            nullableStringAdapter.toJson(writer, value.emailLotd)
            name("siteLotd")
            nullableStringAdapter.toJson(writer, value.siteLotd)
            name("feedLevels")
            nullableStringListAdapter.toJson(writer, value.feedLevels)
            name("lotdDates")
            stringListAdapter.toJson(writer, value.lotdDates)
            endObject()
        }
    }

    /**
     * Gives a readable name for the adapter; 30 is only the builder's starting capacity.
     */
    override fun toString(): String =
        buildString(30) {
            append("GeneratedJsonAdapter(").append("Language").append(')')
        }
}
