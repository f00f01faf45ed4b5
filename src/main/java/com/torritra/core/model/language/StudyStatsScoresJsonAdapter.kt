/*
 * Converts StudyStatsScores to and from JSON objects with the keys date, dayOfWeek, score and
 * activityLevel, passing each value to an adapter taken from the Moshi instance at construction.
 * While reading, a bitmask records which keys appeared. When all four keys appear, the plain
 * constructor builds the result. Otherwise Kotlin's default-argument constructor is found by
 * reflection once, cached, and called, so missing keys take the class defaults. Writing emits all
 * four keys in a fixed order.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class StudyStatsScoresJsonAdapter(moshi: Moshi) : JsonAdapter<StudyStatsScores>() {
    /**
     * selectName returns indices in this order, so the when branches 0 to 3 in fromJson must keep
     * matching it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("date", "dayOfWeek", "score", "activityLevel")
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "date")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "score")
    private val activityLevelAdapter: JsonAdapter<ActivityLevel?> = moshi.adapter(ActivityLevel::class.java, emptySet(), "activityLevel")
    override fun toString(): String {
        return "GeneratedJsonAdapter(StudyStatsScores)"
    }

    @Volatile
    private var constructorCache: Constructor<StudyStatsScores>? = null
    override fun fromJson(reader: JsonReader): StudyStatsScores {
        reader.beginObject()
        // The mask starts with all bits set, and reading a key clears its bit (date 1, dayOfWeek
        // 2, score 4, activityLevel 8), so each bit still set marks a parameter that must take its
        // default.
        var intMask = -1
        var date: String? = null
        var dayOfWeek: String? = null
        var score: Int? = 0
        var activityLevel: ActivityLevel? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields never
                    // fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    date = stringAdapter.fromJson(reader)
                    intMask = intMask and 1.inv()
                }
                1 -> {
                    dayOfWeek = stringAdapter.fromJson(reader)
                    intMask = intMask and 2.inv()
                }
                2 -> {
                    // An explicit JSON null for score throws here instead of falling back to the
                    // default of 0.
                    score = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("score", "score", reader)

                    intMask = intMask and 4.inv()
                }
                3 -> {
                    activityLevel = activityLevelAdapter.fromJson(reader)
                    intMask = intMask and 8.inv()
                }
            }
        }
        reader.endObject()
        // Seeing all four keys clears the low four bits of -1, which gives -16. For example,
        // reading only date and score gives -1 & ~1 & ~4 = -6, which leaves the dayOfWeek and
        // activityLevel bits set and takes the reflective path.
        @Suppress("UNCHECKED_CAST")
        if (intMask == -16) return StudyStatsScores(date, dayOfWeek, score as Int, activityLevel)
        // The lookup runs only when the cache is empty; the volatile field lets later calls on any
        // thread reuse the constructor it found.
        val localConstructor: Constructor<StudyStatsScores> = this.constructorCache
            ?: StudyStatsScores::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                ActivityLevel::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                this.constructorCache = it
            }
        // The mask tells the constructor which arguments to replace with their defaults, and the
        // trailing null fills the marker parameter.
        return localConstructor.newInstance(
            date,
            dayOfWeek,
            score,
            activityLevel,
            intMask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: StudyStatsScores?) {
        // A null value is rejected outright; writing null requires wrapping this adapter with
        // nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("date")
        stringAdapter.toJson(writer, value.date)
        writer.name("dayOfWeek")
        stringAdapter.toJson(writer, value.dayOfWeek)
        writer.name("score")
        intAdapter.toJson(writer, value.score)
        writer.name("activityLevel")
        activityLevelAdapter.toJson(writer, value.activityLevel)
        writer.endObject()
    }
}
