/*
 * Converts a Lesson to and from a JSON object through Moshi, with one delegate adapter per value
 * type fetched from the Moshi instance when the adapter is built. fromJson matches each name
 * against a fixed options table, keeps each value in a local variable, and records in two Int bit
 * masks which tracked properties it has read. If the masks show that all 32 tracked properties
 * were read, it calls the Lesson constructor directly. Otherwise it calls the synthetic defaults
 * constructor by reflection, passing both masks, and caches that Constructor in a volatile field.
 * toJson writes all 37 properties back in the same order as the options table.
 */
package com.torritra.core.model.lesson

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * As a JsonAdapter<Lesson> it reads and writes non-null values only, and it reuses its delegate
 * adapters on every call.
 */
internal class LessonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Lesson>() {
    /**
     * The position of each name is the index that selectName returns, and fromJson switches on
     * those indices. Index i up to 31 maps to bit i of mask0, and indices 32 to 36 map to bits 0
     * to 4 of mask1. Inserting or moving a name shifts every later index, branch and bit together.
     * For example, "price" is at index 26, so reading it clears 0x4000000, which is 1 shl 26.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "title", "description", "originalImageUrl", "imageUrl", "audioUrl",
        "duration", "collectionId", "collectionTitle", "translation",
        "previousLessonId", "nextLessonId", "isCompleted", "progressDownloaded",
        "translationSentence", "mediaImageUrl", "mediaTitle", "level",
        "newWordsCount", "isTaken", "videoUrl", "audioPending", "sharedByName",
        "isProtected", "canEditSentence", "isCanEdit", "price", "promotedCourse",
        "tags", "nextLesson", "previousLesson", "isLocked", "simplifiedTo",
        "simplifiedBy", "metadata", "status", "lastOpenTime")

    /**
     * Int::class.java is the primitive int type. This one adapter serves id, duration,
     * collectionId, progressDownloaded, newWordsCount and price, and each of these reads throws
     * Util.unexpectedNull when the result is null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java, emptySet(), "id"
    )
    /**
     * Used only for title, which rejects null. Every other String property goes through
     * nullableStringAdapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "title"
    )
    /**
     * Shared by 13 String properties, from description to lastOpenTime, whose results are stored
     * as read with no null check.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "description"
    )
    private val lessonSentencesTranslationAdapter:
        JsonAdapter<LessonSentencesTranslation?> = moshi.adapter(
            LessonSentencesTranslation::class.java, emptySet(), "translation"
    )
    /**
     * Int::class.javaObjectType is the boxed Integer type. It is used for previousLessonId and
     * nextLessonId, whose results are stored without a null check.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType, emptySet(), "previousLessonId"
    )
    /**
     * Primitive boolean adapter for isCompleted, audioPending, isProtected, canEditSentence and
     * isCanEdit. Each of these reads throws Util.unexpectedNull on a null result.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java, emptySet(), "isCompleted"
    )
    /**
     * The element type is declared nullable, but the list itself must not be null: fromJson throws
     * if this adapter returns null for translationSentence.
     */
    private val listOfLessonTranslationSentenceAdapter:
        JsonAdapter<List<LessonTranslationSentence?>> = moshi.adapter(
            Types.newParameterizedType(List::class.java,
            LessonTranslationSentence::class.java
        ), emptySet(), "translationSentence"
    )
    /**
     * Used only for isTaken, whose value is stored without a null check and without touching
     * either mask.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType, emptySet(), "isTaken"
    )
    private val lessonPromotedCourseAdapter: JsonAdapter<LessonPromotedCourse?>
        = moshi.adapter(
            LessonPromotedCourse::class.java, emptySet(), "promotedCourse"
    )
    private val listOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "tags"
    )
    /**
     * One adapter serves both nextLesson and previousLesson, and the next one serves both
     * simplifiedTo and simplifiedBy.
     */
    private val lessonReferenceAdapter: JsonAdapter<LessonReference?> =
        moshi.adapter(LessonReference::class.java, emptySet(), "nextLesson")
    private val lessonSimplifiedOfAdapter: JsonAdapter<LessonSimplifiedOf?> =
        moshi.adapter(LessonSimplifiedOf::class.java, emptySet(), "simplifiedTo")
    private val lessonMetadataAdapter: JsonAdapter<LessonMetadata?> =
        moshi.adapter(LessonMetadata::class.java, emptySet(), "metadata")

    @Volatile
    private var constructorRef: Constructor<Lesson>? = null

    /**
     * Expects the reader to be positioned at a JSON object and consumes the object through its
     * closing brace. A missing newWordsCount, or a null where a non-null property is expected,
     * ends in an exception built by Util. Unknown names are skipped and never cause a failure.
     */
    override fun fromJson(reader: JsonReader): Lesson {
        // Properties that are passed as primitives to the reflective constructor start at 0 or
        // false rather than null, because newInstance cannot unbox null into a primitive
        // parameter. When such a property is absent, this placeholder is passed with its mask bit
        // still set.
        var id: Int? = 0
        var title: String? = null
        var description: String? = null
        var originalImageUrl: String? = null
        var imageUrl: String? = null
        var audioUrl: String? = null
        var duration: Int? = 0
        var collectionId: Int? = 0
        var collectionTitle: String? = null
        var translation: LessonSentencesTranslation? = null
        var previousLessonId: Int? = null
        var nextLessonId: Int? = null
        var isCompleted: Boolean? = false
        var progressDownloaded: Int? = 0
        var translationSentence: List<LessonTranslationSentence?>? = null
        var mediaImageUrl: String? = null
        var mediaTitle: String? = null
        var level: String? = null
        // Starts at null, unlike the other primitive Ints, so that after the loop its absence can
        // be detected and reported with Util.missingProperty.
        var newWordsCount: Int? = null
        var isTaken: Boolean? = null
        var videoUrl: String? = null
        var audioPending: Boolean? = false
        var sharedByName: String? = null
        var isProtected: Boolean? = false
        var canEditSentence: Boolean? = false
        var isCanEdit: Boolean? = false
        var price: Int? = 0
        var promotedCourse: LessonPromotedCourse? = null
        var tags: List<String>? = null
        var nextLesson: LessonReference? = null
        var previousLesson: LessonReference? = null
        var isLocked: String? = null
        var simplifiedTo: LessonSimplifiedOf? = null
        var simplifiedBy: LessonSimplifiedOf? = null
        var metadata: LessonMetadata? = null
        var status: String? = null
        var lastOpenTime: String? = null
        // A set bit means the parameter was not read and its default is used.
        var mask0 = -1
        // Tracks indices 32 to 36 (simplifiedTo through lastOpenTime) in its low five bits. The
        // reflective constructor below takes mask1 right after mask0.
        var mask1 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the next name in options, or -1 for a name not in
            // the table. A name that appears twice runs its branch twice: the later value replaces
            // the earlier one and clears the same bit again.
            when (reader.selectName(options)) {
                0 -> {
                    // Non-null properties follow this pattern: read the value, throw
                    // Util.unexpectedNull if it is null, then clear the property's bit. Here id
                    // clears bit 0x1.
                    id = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    title = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("title", "title", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    // Nullable properties clear their bit even when the JSON value is null. An
                    // explicit null is therefore passed through as null, and the property's
                    // default is not applied.
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    originalImageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    imageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    audioUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    duration = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("duration", "duration", reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    collectionId = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("collectionId", "collectionId", reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    collectionTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                // Index 9 stores translation but clears no bit, so bit 0x200 of mask0 stays set
                // whether or not the name appears. The check after the loop expects that bit to be
                // set.
                9 -> translation = lessonSentencesTranslationAdapter.fromJson(reader)
                10 -> {
                    previousLessonId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    nextLessonId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    isCompleted = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("isCompleted", "isCompleted", reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    progressDownloaded = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("progressDownloaded", "progressDownloaded",
                            reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    translationSentence = listOfLessonTranslationSentenceAdapter
                        .fromJson(reader) ?: throw
                        Util.unexpectedNull("translationSentence", "translationSentence",
                            reader)
                    mask0 = mask0 and 0x4000.inv()
                }
                15 -> {
                    mediaImageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000.inv()
                }
                16 -> {
                    mediaTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000.inv()
                }
                17 -> {
                    level = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000.inv()
                }
                // Rejects null here like the other non-null Ints, but clears no bit, so 0x40000
                // stays set. If the name never appears, the value stays null and
                // Util.missingProperty throws after the loop; there is no default.
                18 -> newWordsCount = intAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("newWordsCount", "newWordsCount", reader)
                // isTaken, videoUrl and sharedByName are stored as read and leave their bits
                // 0x80000, 0x100000 and 0x400000 set.
                19 -> isTaken = nullableBooleanAdapter.fromJson(reader)
                20 -> videoUrl = nullableStringAdapter.fromJson(reader)
                21 -> {
                    audioPending = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("audioPending", "audioPending", reader)
                    mask0 = mask0 and 0x200000.inv()
                }
                22 -> sharedByName = nullableStringAdapter.fromJson(reader)
                23 -> {
                    isProtected = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("isProtected", "isProtected", reader)
                    mask0 = mask0 and 0x800000.inv()
                }
                24 -> {
                    canEditSentence = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("canEditSentence", "canEditSentence",
                            reader)
                    mask0 = mask0 and 0x1000000.inv()
                }
                25 -> {
                    isCanEdit = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("isCanEdit", "isCanEdit", reader)
                    mask0 = mask0 and 0x2000000.inv()
                }
                26 -> {
                    price = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("price", "price", reader)
                    mask0 = mask0 and 0x4000000.inv()
                }
                27 -> {
                    promotedCourse = lessonPromotedCourseAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000000.inv()
                }
                28 -> {
                    tags = listOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000000.inv()
                }
                29 -> {
                    nextLesson = lessonReferenceAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000000.inv()
                }
                30 -> {
                    previousLesson = lessonReferenceAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40000000.inv()
                }
                31 -> {
                    isLocked = nullableStringAdapter.fromJson(reader)
                    // Index 31 owns the sign bit. In Kotlin 0x80000000 is a Long literal, so
                    // toInt() gives Int.MIN_VALUE, and inv() gives 0x7fffffff, which clears only
                    // bit 31.
                    mask0 = mask0 and 0x80000000.toInt().inv()
                }
                32 -> {
                    simplifiedTo = lessonSimplifiedOfAdapter.fromJson(reader)
                    // From index 32 the bits continue in mask1, starting again at 0x1. For
                    // example, lastOpenTime at index 36 clears 0x10.
                    mask1 = mask1 and 0x1.inv()
                }
                33 -> {
                    simplifiedBy = lessonSimplifiedOfAdapter.fromJson(reader)
                    mask1 = mask1 and 0x2.inv()
                }
                34 -> {
                    metadata = lessonMetadataAdapter.fromJson(reader)
                    mask1 = mask1 and 0x4.inv()
                }
                35 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x8.inv()
                }
                36 -> {
                    lastOpenTime = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x10.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With every tracked name present, mask0 keeps only the five untracked bits: 0x200 +
        // 0x40000 + 0x80000 + 0x100000 + 0x400000 = 0x5c0200. In that case mask1 has only its low
        // five bits cleared, which is 0x1f.inv() = -32. Any missing tracked name leaves one more
        // bit set and sends the call to the reflective branch. The casts below never see null: the
        // primitive-backed locals start at 0 or false, and translationSentence is non-null once
        // its bit is cleared.
        if (mask0 == 0x5c0200 && mask1 == 0x1f.inv()) {
            // Every parameter with a default was read, so the primary constructor is enough.
            return Lesson(
                id = id as Int,
                title = title as String,
                description = description,
                originalImageUrl = originalImageUrl,
                imageUrl = imageUrl,
                audioUrl = audioUrl,
                duration = duration as Int,
                collectionId = collectionId as Int,
                collectionTitle = collectionTitle,
                translation = translation,
                previousLessonId = previousLessonId,
                nextLessonId = nextLessonId,
                isCompleted = isCompleted as Boolean,
                progressDownloaded = progressDownloaded as Int,
                translationSentence =
                    translationSentence as List<LessonTranslationSentence>,
                mediaImageUrl = mediaImageUrl,
                mediaTitle = mediaTitle,
                level = level,
                newWordsCount = newWordsCount ?: throw
                    Util.missingProperty("newWordsCount", "newWordsCount", reader),
                isTaken = isTaken,
                videoUrl = videoUrl,
                audioPending = audioPending as Boolean,
                sharedByName =
                    sharedByName,
                isProtected = isProtected as Boolean,
                canEditSentence = canEditSentence as Boolean,
                isCanEdit = isCanEdit as Boolean,
                price = price as Int,
                promotedCourse = promotedCourse,
                tags = tags,
                nextLesson = nextLesson,
                previousLesson = previousLesson,
                isLocked = isLocked,
                simplifiedTo = simplifiedTo,
                simplifiedBy = simplifiedBy,
                metadata = metadata,
                status = status,
                lastOpenTime = lastOpenTime)
        } else {
            // Some defaults are needed: go through the synthetic defaults constructor.
            val localConstructor: Constructor<Lesson> = this.constructorRef
                ?: Lesson::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    LessonSentencesTranslation::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    List::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Boolean::class.javaObjectType,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    LessonPromotedCourse::class.java,
                    List::class.java,
                    LessonReference::class.java,
                    LessonReference::class.java,
                    String::class.java,
                    LessonSimplifiedOf::class.java,
                    LessonSimplifiedOf::class.java,
                    LessonMetadata::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The arguments are the 37 properties in declared order, then mask0, mask1, and null
            // for the DefaultConstructorMarker. The parameter types passed to
            // getDeclaredConstructor above must follow the same order, using javaPrimitiveType for
            // primitive parameters and javaObjectType for nullable numbers, or the lookup throws
            // NoSuchMethodException. newWordsCount is checked here too, because the choice between
            // the two branches does not depend on it.
            return localConstructor.newInstance(
                id,
                title,
                description,
                originalImageUrl,
                imageUrl,
                audioUrl,
                duration,
                collectionId,
                collectionTitle,
                translation,
                previousLessonId,
                nextLessonId,
                isCompleted,
                progressDownloaded,
                translationSentence,
                mediaImageUrl,
                mediaTitle,
                level,
                newWordsCount ?: throw
                    Util.missingProperty("newWordsCount", "newWordsCount", reader),
                isTaken,
                videoUrl,
                audioPending,
                sharedByName,
                isProtected,
                canEditSentence,
                isCanEdit,
                price,
                promotedCourse,
                tags,
                nextLesson,
                previousLesson,
                isLocked,
                simplifiedTo,
                simplifiedBy,
                metadata,
                status,
                lastOpenTime,
                mask0,
                mask1,
                null
            )
        }
    }

    /**
     * Writes every property under its fixed name, in options order, whatever the property's value;
     * a null Lesson throws before anything is written. If the writer drops null values, those
     * names are missing when the output is read back. fromJson then leaves their bits set, and the
     * defaults constructor decides their values.
     */
    override fun toJson(writer: JsonWriter, value: Lesson?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("originalImageUrl")
        nullableStringAdapter.toJson(writer, value.originalImageUrl)
        writer.name("imageUrl")
        nullableStringAdapter.toJson(writer, value.imageUrl)
        writer.name("audioUrl")
        nullableStringAdapter.toJson(writer, value.audioUrl)
        writer.name("duration")
        intAdapter.toJson(writer, value.duration)
        writer.name("collectionId")
        intAdapter.toJson(writer, value.collectionId)
        writer.name("collectionTitle")
        nullableStringAdapter.toJson(writer, value.collectionTitle)
        writer.name("translation")
        lessonSentencesTranslationAdapter.toJson(writer, value.translation)
        writer.name("previousLessonId")
        nullableIntAdapter.toJson(writer, value.previousLessonId)
        writer.name("nextLessonId")
        nullableIntAdapter.toJson(writer, value.nextLessonId)
        writer.name("isCompleted")
        booleanAdapter.toJson(writer, value.isCompleted)
        writer.name("progressDownloaded")
        intAdapter.toJson(writer, value.progressDownloaded)
        writer.name("translationSentence")
        listOfLessonTranslationSentenceAdapter.toJson(writer,
            value.translationSentence)
        writer.name("mediaImageUrl")
        nullableStringAdapter.toJson(writer, value.mediaImageUrl)
        writer.name("mediaTitle")
        nullableStringAdapter.toJson(writer, value.mediaTitle)
        writer.name("level")
        nullableStringAdapter.toJson(writer, value.level)
        writer.name("newWordsCount")
        intAdapter.toJson(writer, value.newWordsCount)
        writer.name("isTaken")
        nullableBooleanAdapter.toJson(writer, value.isTaken)
        writer.name("videoUrl")
        nullableStringAdapter.toJson(writer, value.videoUrl)
        writer.name("audioPending")
        booleanAdapter.toJson(writer, value.audioPending)
        writer.name("sharedByName")
        nullableStringAdapter.toJson(writer, value.sharedByName)
        writer.name("isProtected")
        booleanAdapter.toJson(writer, value.isProtected)
        writer.name("canEditSentence")
        booleanAdapter.toJson(writer, value.canEditSentence)
        writer.name("isCanEdit")
        booleanAdapter.toJson(writer, value.isCanEdit)
        writer.name("price")
        intAdapter.toJson(writer, value.price)
        writer.name("promotedCourse")
        lessonPromotedCourseAdapter.toJson(writer, value.promotedCourse)
        writer.name("tags")
        listOfStringAdapter.toJson(writer, value.tags)
        writer.name("nextLesson")
        lessonReferenceAdapter.toJson(writer, value.nextLesson)
        writer.name("previousLesson")
        lessonReferenceAdapter.toJson(writer, value.previousLesson)
        writer.name("isLocked")
        nullableStringAdapter.toJson(writer, value.isLocked)
        writer.name("simplifiedTo")
        lessonSimplifiedOfAdapter.toJson(writer, value.simplifiedTo)
        writer.name("simplifiedBy")
        lessonSimplifiedOfAdapter.toJson(writer, value.simplifiedBy)
        writer.name("metadata")
        lessonMetadataAdapter.toJson(writer, value.metadata)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value.status)
        writer.name("lastOpenTime")
        nullableStringAdapter.toJson(writer, value.lastOpenTime)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Lesson)"
}
