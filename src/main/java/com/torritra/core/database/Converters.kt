/*
 * Gives Room a pair of type converters for each list or nested model that entities keep in one
 * column. Each pair encodes to JSON text and decodes it back through the same generic helpers.
 * Null stays null both ways, so a nullable field maps to a NULL column. A single Moshi instance,
 * held in the companion, serves every converter.
 */
package com.torritra.core.database

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.torritra.core.database.entity.TranslationSentenceEntity
import com.torritra.core.model.challenge.ChallengeProfile
import com.torritra.core.model.language.StatsCalendarDay
import com.torritra.core.model.language.StudyStatsScores
import com.torritra.core.model.lesson.LessonMediaSource
import com.torritra.core.model.lesson.LessonMetadata
import com.torritra.core.model.lesson.LessonPromotedCourse
import com.torritra.core.model.lesson.LessonReference
import com.torritra.core.model.lesson.LessonSentencesTranslation
import com.torritra.core.model.lesson.LessonSimplifiedOf
import com.torritra.core.model.lesson.LessonTextToken
import com.torritra.core.model.lesson.LessonTransliteration
import com.torritra.core.model.lesson.LessonUserCompleted
import com.torritra.core.model.lesson.LessonUserLiked
import com.torritra.core.model.library.LibraryTab
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

/**
 * Stores the entities' lists and nested models as JSON text, through their Moshi adapters (by
 * reflection for the models that have no generated one).
 */
class Converters {
    /**
     * For example, listOf("a", "b") is stored as ["a","b"] and read back as the same list, and an
     * empty list is stored as [].
     */
    @TypeConverter fun fromStrings(value: List<String>?): String? = toJson(value)
    @TypeConverter fun toStrings(value: String?): List<String>? = fromJson(value)
    /**
     * Text such as [1.5,2] comes back as 1.5 and 2.0, because the element type tells Moshi to read
     * Float.
     */
    @TypeConverter fun fromFloats(value: List<Float>?): String? = toJson(value)
    @TypeConverter fun toFloats(value: String?): List<Float>? = fromJson(value)
    @TypeConverter fun fromTabs(value: List<LibraryTab>?): String? = toJson(value)
    @TypeConverter fun toTabs(value: String?): List<LibraryTab>? = fromJson(value)
    @TypeConverter fun fromTokens(value: List<LessonTextToken>?): String? = toJson(value)
    @TypeConverter fun toTokens(value: String?): List<LessonTextToken>? = fromJson(value)
    @TypeConverter fun fromTransliterations(value: List<LessonTransliteration>?): String? = toJson(value)
    @TypeConverter fun toTransliterations(value: String?): List<LessonTransliteration>? = fromJson(value)
    /**
     * The element type is nullable, so null entries are written as JSON null and read back as
     * null.
     */
    @TypeConverter fun fromSentences(value: List<TranslationSentenceEntity?>?): String? = toJson(value)
    @TypeConverter fun toSentences(value: String?): List<TranslationSentenceEntity?>? = fromJson(value)
    @TypeConverter fun fromCalendarDays(value: List<StatsCalendarDay>?): String? = toJson(value)
    @TypeConverter fun toCalendarDays(value: String?): List<StatsCalendarDay>? = fromJson(value)
    @TypeConverter fun fromScores(value: List<StudyStatsScores>?): String? = toJson(value)
    @TypeConverter fun toScores(value: String?): List<StudyStatsScores>? = fromJson(value)
    @TypeConverter fun fromSource(value: LessonMediaSource?): String? = toJson(value)
    @TypeConverter fun toSource(value: String?): LessonMediaSource? = fromJson(value)
    @TypeConverter fun fromMetadata(value: LessonMetadata?): String? = toJson(value)
    @TypeConverter fun toMetadata(value: String?): LessonMetadata? = fromJson(value)
    @TypeConverter fun fromPromotedCourse(value: LessonPromotedCourse?): String? = toJson(value)
    @TypeConverter fun toPromotedCourse(value: String?): LessonPromotedCourse? = fromJson(value)
    @TypeConverter fun fromReference(value: LessonReference?): String? = toJson(value)
    @TypeConverter fun toReference(value: String?): LessonReference? = fromJson(value)
    @TypeConverter fun fromTranslation(value: LessonSentencesTranslation?): String? = toJson(value)
    @TypeConverter fun toTranslation(value: String?): LessonSentencesTranslation? = fromJson(value)
    @TypeConverter fun fromSimplified(value: LessonSimplifiedOf?): String? = toJson(value)
    @TypeConverter fun toSimplified(value: String?): LessonSimplifiedOf? = fromJson(value)
    @TypeConverter fun fromCompleted(value: LessonUserCompleted?): String? = toJson(value)
    @TypeConverter fun toCompleted(value: String?): LessonUserCompleted? = fromJson(value)
    @TypeConverter fun fromLiked(value: LessonUserLiked?): String? = toJson(value)
    @TypeConverter fun toLiked(value: String?): LessonUserLiked? = fromJson(value)
    @TypeConverter fun fromProfile(value: ChallengeProfile?): String? = toJson(value)
    @TypeConverter fun toProfile(value: String?): ChallengeProfile? = fromJson(value)

    private companion object {
        // KotlinJsonAdapterFactory lets Moshi build adapters for Kotlin classes by reflection over
        // their constructors and properties.
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

        // typeOf keeps the full generic type, so List<LessonTextToken> reaches Moshi as a
        // parameterized type and gets a list adapter for that element class rather than a raw list
        // of maps. This needs a reified T, hence inline, and javaType needs the opt-in.
        @OptIn(ExperimentalStdlibApi::class)
        inline fun <reified T> toJson(value: T?): String? =
            value?.let { moshi.adapter<T>(typeOf<T>().javaType).toJson(it) }

        // Malformed or mismatched text makes Moshi throw rather than return null, so a bad column
        // fails the read of its row.
        @OptIn(ExperimentalStdlibApi::class)
        inline fun <reified T> fromJson(value: String?): T? =
            value?.let { moshi.adapter<T>(typeOf<T>().javaType).fromJson(it) }
    }
}
