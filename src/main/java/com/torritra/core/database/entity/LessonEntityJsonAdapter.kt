/*
 * Converts one lesson record between a JSON object and a LessonEntity, using typed adapters that
 * are obtained from the Moshi instance once, when this adapter is created. Reading makes a single
 * pass over the object and matches each key against a fixed table of 84 names. The key's index in
 * that table picks the local slot to fill and a bit to clear in one of three mask words. After the
 * pass, the entity is built through the primary constructor if every key was seen. Otherwise it is
 * built through Kotlin's defaults-aware constructor, which is looked up by reflection and cached
 * in constructorRef. Writing emits the same 84 keys that reading accepts, so the name table, the
 * when branches, the mask bits, the reflective parameter list and the writer must all be changed
 * together whenever a property is added, removed or reordered.
 */
package com.torritra.core.database.entity

import com.torritra.core.model.lesson.LessonMediaSource
import com.torritra.core.model.lesson.LessonMetadata
import com.torritra.core.model.lesson.LessonPromotedCourse
import com.torritra.core.model.lesson.LessonReference
import com.torritra.core.model.lesson.LessonSentencesTranslation
import com.torritra.core.model.lesson.LessonSimplifiedOf
import com.torritra.core.model.lesson.LessonTransliteration
import com.torritra.core.model.lesson.LessonUserCompleted
import com.torritra.core.model.lesson.LessonUserLiked
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Each adapter field is obtained from Moshi when this class is constructed, so a failure to get an
 * adapter for any nested lesson type appears when the adapter is built, not on the first read.
 * Apart from those fields, the only state kept between calls is the cached constructor.
 */
class LessonEntityJsonAdapter(moshi: Moshi) : JsonAdapter<LessonEntity>() {

    @Volatile
    private var constructorRef: Constructor<LessonEntity>? = null

    /**
     * The position of each name here is the contract for fromJson. selectName returns this index,
     * the index chooses the when branch, and index i clears bit i % 32 of mask word i / 32. For
     * example, "percentCompleted" sits at index 40 and clears bit 8 of mask1. Inserting or
     * reordering names without shifting the branches and bits would send values into the wrong
     * fields. "imageUrl" and "image_url" are separate entries that fill separate properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "type",
        "url",
        "pos",
        "title",
        "description",
        "pubDate",
        "imageUrl",
        "audioUrl",
        "duration",
        "status",
        "sharedDate",
        "originalUrl",
        "wordCount",
        "uniqueWordCount",
        "rosesCount",
        "lessonRating",
        "audioRating",
        "collectionId",
        "collectionTitle",
        "lastUserLiked",
        "lastUserCompleted",
        "translation",
        "transliteration",
        "altScript",
        "classicUrl",
        "source",
        "previousLessonId",
        "nextLessonId",
        "nextLesson",
        "previousLesson",
        "readTimes",
        "listenTimes",
        "isCompleted",
        "newWordsCount",
        "cardsCount",
        "isRoseGiven",
        "giveRoseUrl",
        "price",
        "opened",
        "percentCompleted",
        "lastRoseReceived",
        "isFavorite",
        "printUrl",
        "videoUrl",
        "exercises",
        "notes",
        "viewsCount",
        "providerId",
        "providerName",
        "providerDescription",
        "originalImageUrl",
        "providerImageUrl",
        "sharedById",
        "sharedByName",
        "sharedByImageUrl",
        "sharedByRole",
        "isSharedByIsFriend",
        "isCanEdit",
        "canEditSentence",
        "isProtected",
        "lessonVotes",
        "audioVotes",
        "level",
        "tags",
        "progressDownloaded",
        "progress",
        "translationSentence",
        "image_url",
        "mediaTitle",
        "ptime",
        "isPinned",
        "difficulty",
        "newWords",
        "lessonPreview",
        "isTaken",
        "folders",
        "audioPending",
        "lessonPromotedCourse",
        "isLocked",
        "simplifiedTo",
        "simplifiedBy",
        "metadata",
        "lastOpenTime"
    )

    /**
     * One instance serves every non-null Int property. The empty annotation set asks for the
     * plain, unqualified adapter. The trailing name only labels errors raised while the adapter is
     * being obtained, so naming it after "id" does not restrict it to that property.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "id")
    /**
     * Serves the two String properties, type and lessonPreview, for which fromJson rejects a JSON
     * null instead of storing it.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")
    /**
     * Backs every optional String property. A JSON null read through it becomes a Kotlin null
     * rather than raising an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "url")
    /**
     * Shared by lessonRating, audioRating, readTimes, listenTimes, percentCompleted and
     * difficulty. All six are non-null, so fromJson throws when any of them is null.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.java, emptySet(), "lessonRating")
    /**
     * Each single-object adapter from here to sourceAdapter serves a nullable property. Its
     * fromJson result is stored without a null check.
     */
    private val lastUserLikedAdapter: JsonAdapter<LessonUserLiked?> =
        moshi.adapter(LessonUserLiked::class.java, emptySet(), "lastUserLiked")
    private val lastUserCompletedAdapter: JsonAdapter<LessonUserCompleted?> =
        moshi.adapter(LessonUserCompleted::class.java, emptySet(), "lastUserCompleted")
    private val translationAdapter: JsonAdapter<LessonSentencesTranslation?> =
        moshi.adapter(LessonSentencesTranslation::class.java, emptySet(), "translation")
    /**
     * The parameterized List type carries the element type, so Moshi supplies an adapter that
     * decodes each item as LessonTransliteration. Both transliteration and altScript use this
     * adapter.
     */
    private val transliterationListAdapter: JsonAdapter<List<LessonTransliteration>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, LessonTransliteration::class.java), emptySet(), "transliteration")
    private val sourceAdapter: JsonAdapter<LessonMediaSource?> =
        moshi.adapter(LessonMediaSource::class.java, emptySet(), "source")
    /**
     * javaObjectType requests the boxed Integer form, which admits JSON null. previousLessonId,
     * nextLessonId and providerId use it, unlike the primitive-backed intAdapter.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "previousLessonId")
    /**
     * Despite its name, this adapter also reads and writes previousLesson, because both properties
     * hold a LessonReference.
     */
    private val nextLessonAdapter: JsonAdapter<LessonReference?> =
        moshi.adapter(LessonReference::class.java, emptySet(), "nextLesson")
    /**
     * Serves the non-null Boolean flags: isCompleted, isRoseGiven, opened, isFavorite,
     * isSharedByIsFriend, isCanEdit, canEditSentence and isProtected. Each throws on JSON null.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isCompleted")
    /**
     * Shared by tags and folders. fromJson accepts a null list for both, in contrast with the
     * transliteration lists.
     */
    private val stringListAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "tags")
    /**
     * Only progress uses this adapter. It is boxed, so a JSON null is kept as null.
     */
    private val floatAdapter: JsonAdapter<Float?> =
        moshi.adapter(Float::class.javaObjectType, emptySet(), "progress")
    /**
     * The element type is declared nullable, so individual entries in translationSentence may be
     * null, even though fromJson rejects a null list as a whole.
     */
    private val translationSentenceListAdapter: JsonAdapter<List<TranslationSentenceEntity?>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, TranslationSentenceEntity::class.java), emptySet(), "translationSentence")
    /**
     * Backs isPinned, isTaken and audioPending. All three keep a JSON null as null, so each can be
     * true, false or absent.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isPinned")
    private val lessonPromotedCourseAdapter: JsonAdapter<LessonPromotedCourse?> =
        moshi.adapter(LessonPromotedCourse::class.java, emptySet(), "lessonPromotedCourse")
    /**
     * Used for both simplifiedTo and simplifiedBy, which share the LessonSimplifiedOf type.
     */
    private val simplifiedOfAdapter: JsonAdapter<LessonSimplifiedOf?> =
        moshi.adapter(LessonSimplifiedOf::class.java, emptySet(), "simplifiedTo")
    private val metadataAdapter: JsonAdapter<LessonMetadata?> =
        moshi.adapter(LessonMetadata::class.java, emptySet(), "metadata")

    /**
     * Keys may arrive in any order, and keys that are not in options are ignored. A missing key is
     * not an error here: its bit stays set and the constructor's declared default is used. A JSON
     * null for a non-null property throws the JsonDataException built by Util.unexpectedNull,
     * which names the property and the reader's path. Errors from the reader or from nested
     * adapters propagate unchanged.
     */
    override fun fromJson(reader: JsonReader): LessonEntity {
        // Slots for non-null primitives start at 0, 0.0 or false instead of null. On the
        // reflective path every slot is passed to newInstance, and unboxing null into a primitive
        // parameter throws IllegalArgumentException. Whenever the mask bit is still set, the
        // constructor ignores the placeholder.
        var id: Int? = 0
        var type: String? = null
        var url: String? = null
        var pos: Int? = 0
        var title: String? = null
        var description: String? = null
        var pubDate: String? = null
        var imageUrl: String? = null
        var audioUrl: String? = null
        var duration: Int? = 0
        var status: String? = null
        var sharedDate: String? = null
        var originalUrl: String? = null
        var wordCount: Int? = 0
        var uniqueWordCount: Int? = 0
        var rosesCount: Int? = 0
        var lessonRating: Double? = 0.0
        var audioRating: Double? = 0.0
        var collectionId: Int? = 0
        var collectionTitle: String? = null
        var lastUserLiked: LessonUserLiked? = null
        var lastUserCompleted: LessonUserCompleted? = null
        var translation: LessonSentencesTranslation? = null
        var transliteration: List<LessonTransliteration>? = null
        var altScript: List<LessonTransliteration>? = null
        var classicUrl: String? = null
        var source: LessonMediaSource? = null
        // Slots for nullable or object-typed parameters start at null. If the key never appears,
        // that null goes to the defaults constructor, which then substitutes the property's
        // declared default because the bit is still set.
        var previousLessonId: Int? = null
        var nextLessonId: Int? = null
        var nextLesson: LessonReference? = null
        var previousLesson: LessonReference? = null
        var readTimes: Double? = 0.0
        var listenTimes: Double? = 0.0
        var isCompleted: Boolean? = false
        var newWordsCount: Int? = 0
        var cardsCount: Int? = 0
        var isRoseGiven: Boolean? = false
        var giveRoseUrl: String? = null
        var price: Int? = 0
        var opened: Boolean? = false
        var percentCompleted: Double? = 0.0
        var lastRoseReceived: String? = null
        var isFavorite: Boolean? = false
        var printUrl: String? = null
        var videoUrl: String? = null
        var exercises: String? = null
        var notes: String? = null
        var viewsCount: Int? = 0
        // providerId starts at null, unlike viewsCount just above, because its parameter is a
        // boxed Int? rather than a primitive.
        var providerId: Int? = null
        var providerName: String? = null
        var providerDescription: String? = null
        var originalImageUrl: String? = null
        var providerImageUrl: String? = null
        var sharedById: String? = null
        var sharedByName: String? = null
        var sharedByImageUrl: String? = null
        var sharedByRole: String? = null
        var isSharedByIsFriend: Boolean? = false
        var isCanEdit: Boolean? = false
        var canEditSentence: Boolean? = false
        var isProtected: Boolean? = false
        var lessonVotes: Int? = 0
        var audioVotes: Int? = 0
        var level: String? = null
        var tags: List<String>? = null
        var progressDownloaded: Int? = 0
        // progress is a boxed Float?, so its slot can start at null without breaking the
        // reflective call.
        var progress: Float? = null
        var translationSentence: List<TranslationSentenceEntity?>? = null
        var imageUrl2: String? = null
        var mediaTitle: String? = null
        var ptime: String? = null
        var isPinned: Boolean? = null
        var difficulty: Double? = 0.0
        var newWords: Int? = 0
        var lessonPreview: String? = null
        var isTaken: Boolean? = null
        var folders: List<String>? = null
        var audioPending: Boolean? = null
        var lessonPromotedCourse: LessonPromotedCourse? = null
        var isLocked: String? = null
        var simplifiedTo: LessonSimplifiedOf? = null
        var simplifiedBy: LessonSimplifiedOf? = null
        var metadata: LessonMetadata? = null
        var lastOpenTime: String? = null

        // A set bit marks a constructor parameter that was not read and keeps its default value
        var mask0 = -1
        // Three 32-bit words cover the 84 parameters: mask0 holds indices 0 to 31, mask1 holds 32
        // to 63, and mask2 holds 64 to 83. Each starts at -1, with every bit set, so no parameter
        // counts as read before the loop runs.
        var mask1 = -1
        var mask2 = -1

        // Fails unless the reader is positioned at the start of a JSON object. The matching
        // endObject after the loop requires that every member has been consumed.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName compares the next key against the prepared options in one step and
            // returns its index, or -1 for any key not in the table.
            when (reader.selectName(options)) {
                -1 -> {
                    // Discards the unmatched key and its value, whatever the value's shape
                    // (scalar, array or nested object), so that extra members in the input don't
                    // disturb parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null for id aborts the whole read instead of leaving the slot empty.
                    // Every non-null property below uses the same pattern, which guarantees that a
                    // cleared bit for such a property always comes with a non-null value.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    // (1 shl 0).inv() has every bit set except bit 0, so the and clears only that
                    // bit. If a key is repeated, the later value overwrites the earlier one, and
                    // clearing an already clear bit changes nothing.
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    // An explicit JSON null is stored and still clears the bit. The entity
                    // therefore gets null, not the property's declared default. Only a key that is
                    // absent altogether falls back to the default.
                    url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    pos = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pos", "pos", reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    pubDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    imageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
                8 -> {
                    audioUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }
                9 -> {
                    duration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)
                    mask0 = mask0 and (1 shl 9).inv()
                }
                10 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 10).inv()
                }
                11 -> {
                    sharedDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 11).inv()
                }
                12 -> {
                    originalUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 12).inv()
                }
                13 -> {
                    wordCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wordCount", "wordCount", reader)
                    mask0 = mask0 and (1 shl 13).inv()
                }
                14 -> {
                    uniqueWordCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uniqueWordCount", "uniqueWordCount", reader)
                    mask0 = mask0 and (1 shl 14).inv()
                }
                15 -> {
                    rosesCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rosesCount", "rosesCount", reader)
                    mask0 = mask0 and (1 shl 15).inv()
                }
                16 -> {
                    lessonRating = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lessonRating", "lessonRating", reader)
                    mask0 = mask0 and (1 shl 16).inv()
                }
                17 -> {
                    audioRating = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("audioRating", "audioRating", reader)
                    mask0 = mask0 and (1 shl 17).inv()
                }
                18 -> {
                    collectionId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("collectionId", "collectionId", reader)
                    mask0 = mask0 and (1 shl 18).inv()
                }
                19 -> {
                    collectionTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 19).inv()
                }
                20 -> {
                    lastUserLiked = lastUserLikedAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 20).inv()
                }
                21 -> {
                    lastUserCompleted = lastUserCompletedAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 21).inv()
                }
                22 -> {
                    translation = translationAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 22).inv()
                }
                23 -> {
                    // The slot is declared nullable, but a null list is rejected here. The cast to
                    // List in the direct-construction path depends on this check.
                    transliteration = transliterationListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("transliteration", "transliteration", reader)
                    mask0 = mask0 and (1 shl 23).inv()
                }
                24 -> {
                    // altScript uses the same list adapter as transliteration and the same null
                    // rejection, but it clears its own bit (24).
                    altScript = transliterationListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("altScript", "altScript", reader)
                    mask0 = mask0 and (1 shl 24).inv()
                }
                25 -> {
                    classicUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 25).inv()
                }
                26 -> {
                    source = sourceAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 26).inv()
                }
                27 -> {
                    previousLessonId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 27).inv()
                }
                28 -> {
                    nextLessonId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 28).inv()
                }
                29 -> {
                    nextLesson = nextLessonAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 29).inv()
                }
                30 -> {
                    // previousLesson is read through nextLessonAdapter, since both are
                    // LessonReference values. It clears bit 30 of mask0.
                    previousLesson = nextLessonAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 30).inv()
                }
                31 -> {
                    // Index 31 uses the sign bit. (1 shl 31) is Int.MIN_VALUE, so its inv() is
                    // 0x7fffffff and clearing works here as it does for any other bit. Once all 32
                    // keys from index 0 to 31 have been read, mask0 equals 0.
                    readTimes = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("readTimes", "readTimes", reader)
                    mask0 = mask0 and (1 shl 31).inv()
                }
                32 -> {
                    listenTimes = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("listenTimes", "listenTimes", reader)
                    // From here to index 63, mask1 is used, with bit number equal to the index
                    // minus 32. For example, listenTimes at index 32 clears bit 0, and level at
                    // index 63 clears bit 31.
                    mask1 = mask1 and (1 shl 0).inv()
                }
                33 -> {
                    isCompleted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isCompleted", "isCompleted", reader)
                    mask1 = mask1 and (1 shl 1).inv()
                }
                34 -> {
                    newWordsCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("newWordsCount", "newWordsCount", reader)
                    mask1 = mask1 and (1 shl 2).inv()
                }
                35 -> {
                    cardsCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cardsCount", "cardsCount", reader)
                    mask1 = mask1 and (1 shl 3).inv()
                }
                36 -> {
                    isRoseGiven = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isRoseGiven", "isRoseGiven", reader)
                    mask1 = mask1 and (1 shl 4).inv()
                }
                37 -> {
                    giveRoseUrl = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 5).inv()
                }
                38 -> {
                    price = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price", "price", reader)
                    mask1 = mask1 and (1 shl 6).inv()
                }
                39 -> {
                    // The JSON key "opened" fills the slot that the constructor takes as isOpened.
                    // toJson writes that property back under "opened", so both directions agree.
                    opened = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("opened", "opened", reader)
                    mask1 = mask1 and (1 shl 7).inv()
                }
                40 -> {
                    // percentCompleted is index 40, which is the worked example in the options
                    // table: 40 - 32 = 8, so it clears bit 8 of mask1.
                    percentCompleted = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("percentCompleted", "percentCompleted", reader)
                    mask1 = mask1 and (1 shl 8).inv()
                }
                41 -> {
                    lastRoseReceived = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 9).inv()
                }
                42 -> {
                    isFavorite = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isFavorite", "isFavorite", reader)
                    mask1 = mask1 and (1 shl 10).inv()
                }
                43 -> {
                    printUrl = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 11).inv()
                }
                44 -> {
                    videoUrl = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 12).inv()
                }
                45 -> {
                    exercises = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 13).inv()
                }
                46 -> {
                    notes = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 14).inv()
                }
                47 -> {
                    viewsCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("viewsCount", "viewsCount", reader)
                    mask1 = mask1 and (1 shl 15).inv()
                }
                48 -> {
                    providerId = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 16).inv()
                }
                49 -> {
                    providerName = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 17).inv()
                }
                50 -> {
                    providerDescription = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 18).inv()
                }
                51 -> {
                    originalImageUrl = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 19).inv()
                }
                52 -> {
                    providerImageUrl = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 20).inv()
                }
                53 -> {
                    sharedById = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 21).inv()
                }
                54 -> {
                    sharedByName = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 22).inv()
                }
                55 -> {
                    sharedByImageUrl = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 23).inv()
                }
                56 -> {
                    sharedByRole = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 24).inv()
                }
                57 -> {
                    // The key "isSharedByIsFriend" feeds the constructor parameter
                    // isSharedByFriend. The two names differ, so rename them together with the
                    // matching toJson line.
                    isSharedByIsFriend = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSharedByIsFriend", "isSharedByIsFriend", reader)
                    mask1 = mask1 and (1 shl 25).inv()
                }
                58 -> {
                    isCanEdit = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isCanEdit", "isCanEdit", reader)
                    mask1 = mask1 and (1 shl 26).inv()
                }
                59 -> {
                    canEditSentence = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("canEditSentence", "canEditSentence", reader)
                    mask1 = mask1 and (1 shl 27).inv()
                }
                60 -> {
                    isProtected = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isProtected", "isProtected", reader)
                    mask1 = mask1 and (1 shl 28).inv()
                }
                61 -> {
                    lessonVotes = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lessonVotes", "lessonVotes", reader)
                    mask1 = mask1 and (1 shl 29).inv()
                }
                62 -> {
                    audioVotes = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("audioVotes", "audioVotes", reader)
                    mask1 = mask1 and (1 shl 30).inv()
                }
                63 -> {
                    level = nullableStringAdapter.fromJson(reader)
                    // level is the last key in mask1. After all 32 keys from index 32 to 63 are
                    // read, mask1 becomes 0, just as mask0 does.
                    mask1 = mask1 and (1 shl 31).inv()
                }
                64 -> {
                    tags = stringListAdapter.fromJson(reader)
                    // Index 64 starts mask2 at bit 0. Unlike the transliteration lists, tags
                    // accepts a null list.
                    mask2 = mask2 and (1 shl 0).inv()
                }
                65 -> {
                    progressDownloaded = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("progressDownloaded", "progressDownloaded", reader)
                    mask2 = mask2 and (1 shl 1).inv()
                }
                66 -> {
                    progress = floatAdapter.fromJson(reader)
                    mask2 = mask2 and (1 shl 2).inv()
                }
                67 -> {
                    // A null list is rejected, but null entries inside the list are kept, because
                    // the element adapter was requested for the nullable element type.
                    translationSentence = translationSentenceListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("translationSentence", "translationSentence", reader)
                    mask2 = mask2 and (1 shl 3).inv()
                }
                68 -> {
                    // Values under "image_url" go to imageUrl2. This slot is separate from
                    // imageUrl, which is filled from "imageUrl" at index 7, and either key may
                    // appear without the other.
                    imageUrl2 = nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and (1 shl 4).inv()
                }
                69 -> {
                    mediaTitle = nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and (1 shl 5).inv()
                }
                70 -> {
                    ptime = nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and (1 shl 6).inv()
                }
                71 -> {
                    isPinned = nullableBooleanAdapter.fromJson(reader)
                    mask2 = mask2 and (1 shl 7).inv()
                }
                72 -> {
                    difficulty = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("difficulty", "difficulty", reader)
                    mask2 = mask2 and (1 shl 8).inv()
                }
                73 -> {
                    newWords = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("newWords", "newWords", reader)
                    mask2 = mask2 and (1 shl 9).inv()
                }
                74 -> {
                    // lessonPreview is a non-null String, so a JSON null throws. When the key is
                    // absent, its null slot goes only to the reflective path, where the still-set
                    // bit makes the constructor use its declared default.
                    lessonPreview = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lessonPreview", "lessonPreview", reader)
                    mask2 = mask2 and (1 shl 10).inv()
                }
                75 -> {
                    isTaken = nullableBooleanAdapter.fromJson(reader)
                    mask2 = mask2 and (1 shl 11).inv()
                }
                76 -> {
                    folders = stringListAdapter.fromJson(reader)
                    mask2 = mask2 and (1 shl 12).inv()
                }
                77 -> {
                    // The key "audioPending" fills the constructor parameter isAudioPending, and
                    // toJson writes it back under the same key.
                    audioPending = nullableBooleanAdapter.fromJson(reader)
                    mask2 = mask2 and (1 shl 13).inv()
                }
                78 -> {
                    lessonPromotedCourse = lessonPromotedCourseAdapter.fromJson(reader)
                    mask2 = mask2 and (1 shl 14).inv()
                }
                79 -> {
                    isLocked = nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and (1 shl 15).inv()
                }
                80 -> {
                    simplifiedTo = simplifiedOfAdapter.fromJson(reader)
                    mask2 = mask2 and (1 shl 16).inv()
                }
                81 -> {
                    simplifiedBy = simplifiedOfAdapter.fromJson(reader)
                    mask2 = mask2 and (1 shl 17).inv()
                }
                82 -> {
                    metadata = metadataAdapter.fromJson(reader)
                    mask2 = mask2 and (1 shl 18).inv()
                }
                83 -> {
                    // lastOpenTime is index 83, the final entry. It clears bit 19 of mask2, so
                    // bits 20 to 31 of mask2 are never cleared by any key.
                    lastOpenTime = nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and (1 shl 19).inv()
                }
            }
        }
        // Consumes the closing brace and leaves the reader just past this object, so a caller
        // reading an enclosing array or object can continue from there.
        reader.endObject()
        // Worked values: mask2 starts at 0xffffffff, and indices 64 to 83 clear bits 0 to 19,
        // which leaves 0xfff00000 once all 20 keys are seen. mask0 and mask1 reach 0 only when all
        // 32 of their keys are read. Any absent key leaves its bit set and sends control to the
        // reflective path. On the direct path every non-null slot was assigned by a branch that
        // throws on null, so each "as" cast succeeds.
        if (mask0 == 0 && mask1 == 0 && mask2 == 0xfff00000.toInt()) {
            // Every parameter was read, so the primary constructor can be called directly
            return LessonEntity(
                id = id as Int,
                type = type as String,
                url = url,
                pos = pos as Int,
                title = title,
                description = description,
                pubDate = pubDate,
                imageUrl = imageUrl,
                audioUrl = audioUrl,
                duration = duration as Int,
                status = status,
                sharedDate = sharedDate,
                originalUrl = originalUrl,
                wordCount = wordCount as Int,
                uniqueWordCount = uniqueWordCount as Int,
                rosesCount = rosesCount as Int,
                lessonRating = lessonRating as Double,
                audioRating = audioRating as Double,
                collectionId = collectionId as Int,
                collectionTitle = collectionTitle,
                lastUserLiked = lastUserLiked,
                lastUserCompleted = lastUserCompleted,
                translation = translation,
                transliteration = transliteration as List<LessonTransliteration>,
                altScript = altScript as List<LessonTransliteration>,
                classicUrl = classicUrl,
                source = source,
                previousLessonId = previousLessonId,
                nextLessonId = nextLessonId,
                nextLesson = nextLesson,
                previousLesson = previousLesson,
                readTimes = readTimes as Double,
                listenTimes = listenTimes as Double,
                isCompleted = isCompleted as Boolean,
                newWordsCount = newWordsCount as Int,
                cardsCount = cardsCount as Int,
                isRoseGiven = isRoseGiven as Boolean,
                giveRoseUrl = giveRoseUrl,
                price = price as Int,
                isOpened = opened as Boolean,
                percentCompleted = percentCompleted as Double,
                lastRoseReceived = lastRoseReceived,
                isFavorite = isFavorite as Boolean,
                printUrl = printUrl,
                videoUrl = videoUrl,
                exercises = exercises,
                notes = notes,
                viewsCount = viewsCount as Int,
                providerId = providerId,
                providerName = providerName,
                providerDescription = providerDescription,
                originalImageUrl = originalImageUrl,
                providerImageUrl = providerImageUrl,
                sharedById = sharedById,
                sharedByName = sharedByName,
                sharedByImageUrl = sharedByImageUrl,
                sharedByRole = sharedByRole,
                isSharedByFriend = isSharedByIsFriend as Boolean,
                isCanEdit = isCanEdit as Boolean,
                canEditSentence = canEditSentence as Boolean,
                isProtected = isProtected as Boolean,
                lessonVotes = lessonVotes as Int,
                audioVotes = audioVotes as Int,
                level = level,
                tags = tags,
                progressDownloaded = progressDownloaded as Int,
                progress = progress,
                translationSentence = translationSentence as List<TranslationSentenceEntity?>,
                imageUrl2 = imageUrl2,
                mediaTitle = mediaTitle,
                ptime = ptime,
                isPinned = isPinned,
                difficulty = difficulty as Double,
                newWords = newWords as Int,
                lessonPreview = lessonPreview as String,
                isTaken = isTaken,
                folders = folders,
                isAudioPending = audioPending,
                lessonPromotedCourse = lessonPromotedCourse,
                isLocked = isLocked,
                simplifiedTo = simplifiedTo,
                simplifiedBy = simplifiedBy,
                metadata = metadata,
                lastOpenTime = lastOpenTime
            )
        } else {
            // Missing parameters fall back to their defaults through the synthetic defaults constructor
            val localConstructor: Constructor<LessonEntity> = this.constructorRef
                ?: LessonEntity::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    LessonUserLiked::class.java,
                    LessonUserCompleted::class.java,
                    LessonSentencesTranslation::class.java,
                    List::class.java,
                    List::class.java,
                    String::class.java,
                    LessonMediaSource::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    LessonReference::class.java,
                    LessonReference::class.java,
                    Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Float::class.javaObjectType,
                    List::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaObjectType,
                    Double::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    Boolean::class.javaObjectType,
                    List::class.java,
                    Boolean::class.javaObjectType,
                    LessonPromotedCourse::class.java,
                    String::class.java,
                    LessonSimplifiedOf::class.java,
                    LessonSimplifiedOf::class.java,
                    LessonMetadata::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The cached constructor takes the 84 property values in declaration order, then the
            // three mask words, then a trailing marker argument passed as null. For each set bit
            // it ignores the value passed and evaluates that property's declared default. The
            // reflective parameter list must match LessonEntity's constructor exactly, with
            // primitive types for non-null Int, Double and Boolean and boxed types for nullable
            // ones; otherwise getDeclaredConstructor throws NoSuchMethodException. An exception
            // thrown inside the constructor reaches the caller wrapped in
            // InvocationTargetException.
            return localConstructor.newInstance(
                id,
                type,
                url,
                pos,
                title,
                description,
                pubDate,
                imageUrl,
                audioUrl,
                duration,
                status,
                sharedDate,
                originalUrl,
                wordCount,
                uniqueWordCount,
                rosesCount,
                lessonRating,
                audioRating,
                collectionId,
                collectionTitle,
                lastUserLiked,
                lastUserCompleted,
                translation,
                transliteration,
                altScript,
                classicUrl,
                source,
                previousLessonId,
                nextLessonId,
                nextLesson,
                previousLesson,
                readTimes,
                listenTimes,
                isCompleted,
                newWordsCount,
                cardsCount,
                isRoseGiven,
                giveRoseUrl,
                price,
                opened,
                percentCompleted,
                lastRoseReceived,
                isFavorite,
                printUrl,
                videoUrl,
                exercises,
                notes,
                viewsCount,
                providerId,
                providerName,
                providerDescription,
                originalImageUrl,
                providerImageUrl,
                sharedById,
                sharedByName,
                sharedByImageUrl,
                sharedByRole,
                isSharedByIsFriend,
                isCanEdit,
                canEditSentence,
                isProtected,
                lessonVotes,
                audioVotes,
                level,
                tags,
                progressDownloaded,
                progress,
                translationSentence,
                imageUrl2,
                mediaTitle,
                ptime,
                isPinned,
                difficulty,
                newWords,
                lessonPreview,
                isTaken,
                folders,
                audioPending,
                lessonPromotedCourse,
                isLocked,
                simplifiedTo,
                simplifiedBy,
                metadata,
                lastOpenTime,
                mask0,
                mask1,
                mask2,
                null
            )
        }
    }

    /**
     * Serializes one entity as a JSON object. A null value throws NullPointerException instead of
     * writing JSON null; callers that need to handle null wrap the adapter in nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: LessonEntity?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All 84 properties are written unconditionally, in the same order as options and under
        // the same keys fromJson reads. Whether members holding null actually appear in the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        // Non-null primitives such as id are written straight from the entity. They have no null
        // case here, unlike the nullable adapters that follow.
        intAdapter.toJson(writer, value.id)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("pos")
        intAdapter.toJson(writer, value.pos)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("pubDate")
        nullableStringAdapter.toJson(writer, value.pubDate)
        writer.name("imageUrl")
        nullableStringAdapter.toJson(writer, value.imageUrl)
        writer.name("audioUrl")
        nullableStringAdapter.toJson(writer, value.audioUrl)
        writer.name("duration")
        intAdapter.toJson(writer, value.duration)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value.status)
        writer.name("sharedDate")
        nullableStringAdapter.toJson(writer, value.sharedDate)
        writer.name("originalUrl")
        nullableStringAdapter.toJson(writer, value.originalUrl)
        writer.name("wordCount")
        intAdapter.toJson(writer, value.wordCount)
        writer.name("uniqueWordCount")
        intAdapter.toJson(writer, value.uniqueWordCount)
        writer.name("rosesCount")
        intAdapter.toJson(writer, value.rosesCount)
        writer.name("lessonRating")
        doubleAdapter.toJson(writer, value.lessonRating)
        writer.name("audioRating")
        doubleAdapter.toJson(writer, value.audioRating)
        writer.name("collectionId")
        intAdapter.toJson(writer, value.collectionId)
        writer.name("collectionTitle")
        nullableStringAdapter.toJson(writer, value.collectionTitle)
        writer.name("lastUserLiked")
        lastUserLikedAdapter.toJson(writer, value.lastUserLiked)
        writer.name("lastUserCompleted")
        lastUserCompletedAdapter.toJson(writer, value.lastUserCompleted)
        writer.name("translation")
        translationAdapter.toJson(writer, value.translation)
        writer.name("transliteration")
        // transliteration and altScript are written with the shared list adapter, mirroring how
        // fromJson reads them back.
        transliterationListAdapter.toJson(writer, value.transliteration)
        writer.name("altScript")
        transliterationListAdapter.toJson(writer, value.altScript)
        writer.name("classicUrl")
        nullableStringAdapter.toJson(writer, value.classicUrl)
        writer.name("source")
        sourceAdapter.toJson(writer, value.source)
        writer.name("previousLessonId")
        nullableIntAdapter.toJson(writer, value.previousLessonId)
        writer.name("nextLessonId")
        nullableIntAdapter.toJson(writer, value.nextLessonId)
        writer.name("nextLesson")
        nextLessonAdapter.toJson(writer, value.nextLesson)
        writer.name("previousLesson")
        // previousLesson is written through nextLessonAdapter, matching the adapter fromJson uses
        // for index 30.
        nextLessonAdapter.toJson(writer, value.previousLesson)
        writer.name("readTimes")
        doubleAdapter.toJson(writer, value.readTimes)
        writer.name("listenTimes")
        doubleAdapter.toJson(writer, value.listenTimes)
        writer.name("isCompleted")
        booleanAdapter.toJson(writer, value.isCompleted)
        writer.name("newWordsCount")
        intAdapter.toJson(writer, value.newWordsCount)
        writer.name("cardsCount")
        intAdapter.toJson(writer, value.cardsCount)
        writer.name("isRoseGiven")
        booleanAdapter.toJson(writer, value.isRoseGiven)
        writer.name("giveRoseUrl")
        nullableStringAdapter.toJson(writer, value.giveRoseUrl)
        writer.name("price")
        intAdapter.toJson(writer, value.price)
        writer.name("opened")
        // The property isOpened is written under "opened", the key found at index 39 in options,
        // so a written object reads back into the same slot.
        booleanAdapter.toJson(writer, value.isOpened)
        writer.name("percentCompleted")
        doubleAdapter.toJson(writer, value.percentCompleted)
        writer.name("lastRoseReceived")
        nullableStringAdapter.toJson(writer, value.lastRoseReceived)
        writer.name("isFavorite")
        booleanAdapter.toJson(writer, value.isFavorite)
        writer.name("printUrl")
        nullableStringAdapter.toJson(writer, value.printUrl)
        writer.name("videoUrl")
        nullableStringAdapter.toJson(writer, value.videoUrl)
        writer.name("exercises")
        nullableStringAdapter.toJson(writer, value.exercises)
        writer.name("notes")
        nullableStringAdapter.toJson(writer, value.notes)
        writer.name("viewsCount")
        intAdapter.toJson(writer, value.viewsCount)
        writer.name("providerId")
        nullableIntAdapter.toJson(writer, value.providerId)
        writer.name("providerName")
        nullableStringAdapter.toJson(writer, value.providerName)
        writer.name("providerDescription")
        nullableStringAdapter.toJson(writer, value.providerDescription)
        writer.name("originalImageUrl")
        nullableStringAdapter.toJson(writer, value.originalImageUrl)
        writer.name("providerImageUrl")
        nullableStringAdapter.toJson(writer, value.providerImageUrl)
        writer.name("sharedById")
        nullableStringAdapter.toJson(writer, value.sharedById)
        writer.name("sharedByName")
        nullableStringAdapter.toJson(writer, value.sharedByName)
        writer.name("sharedByImageUrl")
        nullableStringAdapter.toJson(writer, value.sharedByImageUrl)
        writer.name("sharedByRole")
        nullableStringAdapter.toJson(writer, value.sharedByRole)
        writer.name("isSharedByIsFriend")
        // The property isSharedByFriend is written under the key "isSharedByIsFriend", which is
        // the name fromJson matches at index 57.
        booleanAdapter.toJson(writer, value.isSharedByFriend)
        writer.name("isCanEdit")
        booleanAdapter.toJson(writer, value.isCanEdit)
        writer.name("canEditSentence")
        booleanAdapter.toJson(writer, value.canEditSentence)
        writer.name("isProtected")
        booleanAdapter.toJson(writer, value.isProtected)
        writer.name("lessonVotes")
        intAdapter.toJson(writer, value.lessonVotes)
        writer.name("audioVotes")
        intAdapter.toJson(writer, value.audioVotes)
        writer.name("level")
        nullableStringAdapter.toJson(writer, value.level)
        writer.name("tags")
        stringListAdapter.toJson(writer, value.tags)
        writer.name("progressDownloaded")
        intAdapter.toJson(writer, value.progressDownloaded)
        writer.name("progress")
        floatAdapter.toJson(writer, value.progress)
        writer.name("translationSentence")
        translationSentenceListAdapter.toJson(writer, value.translationSentence)
        writer.name("image_url")
        // imageUrl2 is written under "image_url", not "imageUrl", so it stays distinct from the
        // imageUrl property written earlier.
        nullableStringAdapter.toJson(writer, value.imageUrl2)
        writer.name("mediaTitle")
        nullableStringAdapter.toJson(writer, value.mediaTitle)
        writer.name("ptime")
        nullableStringAdapter.toJson(writer, value.ptime)
        writer.name("isPinned")
        nullableBooleanAdapter.toJson(writer, value.isPinned)
        writer.name("difficulty")
        doubleAdapter.toJson(writer, value.difficulty)
        writer.name("newWords")
        intAdapter.toJson(writer, value.newWords)
        writer.name("lessonPreview")
        // lessonPreview goes through the non-null stringAdapter, matching the read side, which
        // rejects null for this key.
        stringAdapter.toJson(writer, value.lessonPreview)
        writer.name("isTaken")
        nullableBooleanAdapter.toJson(writer, value.isTaken)
        writer.name("folders")
        stringListAdapter.toJson(writer, value.folders)
        writer.name("audioPending")
        // The property isAudioPending is written under "audioPending", the key fromJson reads at
        // index 77.
        nullableBooleanAdapter.toJson(writer, value.isAudioPending)
        writer.name("lessonPromotedCourse")
        lessonPromotedCourseAdapter.toJson(writer, value.lessonPromotedCourse)
        writer.name("isLocked")
        nullableStringAdapter.toJson(writer, value.isLocked)
        writer.name("simplifiedTo")
        simplifiedOfAdapter.toJson(writer, value.simplifiedTo)
        writer.name("simplifiedBy")
        simplifiedOfAdapter.toJson(writer, value.simplifiedBy)
        writer.name("metadata")
        metadataAdapter.toJson(writer, value.metadata)
        writer.name("lastOpenTime")
        nullableStringAdapter.toJson(writer, value.lastOpenTime)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the adapted type. It reads no state from the adapter.
     */
    override fun toString(): String = "GeneratedJsonAdapter(LessonEntity)"
}
