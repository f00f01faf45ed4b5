/*
 * Converts LibraryItem to and from a JSON object with Moshi, one property per key. fromJson walks
 * the keys through the shared options table, decodes each value with a per-type delegate adapter
 * and holds it in a local, while two 32-bit masks record which properties with constructor
 * defaults were seen. When every such property was present, the primary constructor is called
 * directly. Otherwise a cached reflective constructor receives the masks, so the class fills in
 * its own defaults. toJson writes every property back under the same key names, so its output can
 * be read again by fromJson.
 */
package com.torritra.core.model.library

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Delegate adapters are fetched from the given Moshi once, at construction, and reused by every
 * call, so one instance serves all parses.
 */
class LibraryItemJsonAdapter(moshi: Moshi) :
    JsonAdapter<LibraryItem>() {
    /**
     * The position of each name is the index that selectName returns, and the when branches in
     * fromJson are keyed to those indexes, so inserting or reordering a name shifts every later
     * branch. Both "imageUrl" and "image_url" appear: the first fills imageUrl, the second (index
     * 26) fills mediaImageUrl.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "type", "url", "pos", "title", "description", "status", "imageUrl",
        "duration", "wordCount", "uniqueWordCount", "rosesCount", "collectionId",
        "collectionTitle", "readTimes", "listenTimes", "isCompleted", "source",
        "newWordsCount", "cardsCount", "isRoseGiven", "opened", "percentCompleted",
        "isFavorite", "level", "progressDownloaded", "image_url", "mediaTitle",
        "isPinned", "newWords", "providerId", "providerName", "providerDescription",
        "originalImageUrl", "providerImageUrl", "sharedById", "sharedByName",
        "sharedByImageUrl", "sharedByRole", "difficulty", "progress", "isTaken",
        "lessonsCount", "completedRatio", "isAvailable", "tags", "price", "videoUrl",
        "audioUrl", "isLocked", "lessonsSortBy"
    )
    /**
     * Non-null Int delegate shared by id and price; a JSON null for either becomes an
     * unexpectedNull error in fromJson.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter<Int>(Int::class.java, emptySet(), "id")
    /**
     * Non-null String delegate used only for type.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "type")
    /**
     * Shared by every nullable String property; a JSON null decodes to null and is stored as is.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "url")
    /**
     * Uses the boxed Integer class so the delegate can yield null; shared by all nullable Int
     * properties.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "pos")
    /**
     * Shared by readTimes, listenTimes, percentCompleted and completedRatio.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "readTimes")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "isCompleted")
    /**
     * Delegate for source; how a LessonMediaSource is encoded is left to whatever adapter Moshi
     * supplies for that type.
     */
    private val nullableLessonMediaSourceAdapter: JsonAdapter<LessonMediaSource?> =
        moshi.adapter<LessonMediaSource?>(LessonMediaSource::class.java, emptySet(), "source")
    /**
     * Non-null Double delegate used only for difficulty, the one Double property that rejects
     * null.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter<Double>(Double::class.java, emptySet(), "difficulty")
    /**
     * Used only for progress; Moshi's built-in float adapter reads a double and narrows it to
     * Float.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> =
        moshi.adapter<Float?>(Float::class.javaObjectType, emptySet(), "progress")
    /**
     * Decodes tags through a parameterized List of String type, so the element type reaches Moshi
     * instead of a raw List.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter<List<String>?>(
            Types.newParameterizedType(
                List::class.java,
                String::class.java
            ), emptySet(), "tags"
        )

    @Volatile
    private var constructorRef: Constructor<LibraryItem>? = null

    /**
     * Every local starts null, or a placeholder for difficulty and price, so absent keys can be
     * told apart at the end; a repeated key overwrites the earlier value. id and type are
     * required: a JSON null throws unexpectedNull and a missing key throws missingProperty.
     * difficulty and price also reject null but may be absent, in which case the class default
     * wins.
     */
    override fun fromJson(reader: JsonReader): LibraryItem {
        var id: Int? = null
        var type: String? = null
        var url: String? = null
        var pos: Int? = null
        var title: String? = null
        var description: String? = null
        var status: String? = null
        var imageUrl: String? = null
        var duration: Int? = null
        var wordCount: Int? = null
        var uniqueWordCount: Int? = null
        var rosesCount: Int? = null
        var collectionId: Int? = null
        var collectionTitle: String? = null
        var readTimes: Double? = null
        var listenTimes: Double? = null
        var isCompleted: Boolean? = null
        var source: LessonMediaSource? = null
        var newWordsCount: Int? = null
        var cardsCount: Int? = null
        var isRoseGiven: Boolean? = null
        var opened: Boolean? = null
        var percentCompleted: Double? = null
        var isFavorite: Boolean? = null
        var level: String? = null
        var progressDownloaded: Int? = null
        var mediaImageUrl: String? = null
        var mediaTitle: String? = null
        var isPinned: Boolean? = null
        var newWords: Int? = null
        var providerId: Int? = null
        var providerName: String? = null
        var providerDescription: String? = null
        var originalImageUrl: String? = null
        var providerImageUrl: String? = null
        var sharedById: String? = null
        var sharedByName: String? = null
        var sharedByImageUrl: String? = null
        var sharedByRole: String? = null
        // Placeholder only: if the key is absent, bit 7 of mask1 stays set and the constructor
        // substitutes its default for this 0.0.
        var difficulty: Double = 0.0
        var progress: Float? = null
        var isTaken: Boolean? = null
        var lessonsCount: Int? = null
        var completedRatio: Double? = null
        var isAvailable: Boolean? = null
        var tags: List<String>? = null
        // Like difficulty, this 0 is replaced by the class default unless a "price" key clears bit
        // 14 of mask1.
        var price = 0
        var videoUrl: String? = null
        var audioUrl: String? = null
        var isLocked: String? = null
        var lessonsSortBy: String? = null
        // A cleared bit marks a property with a default value that was present in the JSON
        var mask0 = -1
        // Bit n of mask0 stands for constructor parameter n (0 to 31), and bit n of mask1 for
        // parameter 32 + n. Starting at -1 sets every bit, so each defaulted property counts as
        // absent until its key is read. For example, readTimes is parameter 14, so its branch
        // clears bit 14 of mask0 with 0xffffbfff.
        var mask1 = -1
        // beginObject throws unless the next token opens an object, so arrays or bare values fail
        // before any key is read.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName matches the next key against options and returns its index, or -1 for a
            // name not in the table.
            when (reader.selectName(options)) {
                // id has no default, so it clears no bit; its presence is checked later through
                // the null local.
                0 -> id = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)

                1 -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)

                2 -> url = nullableStringAdapter.fromJson(reader)
                3 -> pos = nullableIntAdapter.fromJson(reader)
                4 -> title = nullableStringAdapter.fromJson(reader)
                5 -> description = nullableStringAdapter.fromJson(reader)
                6 -> status = nullableStringAdapter.fromJson(reader)
                7 -> imageUrl = nullableStringAdapter.fromJson(reader)
                8 -> duration = nullableIntAdapter.fromJson(reader)
                9 -> wordCount = nullableIntAdapter.fromJson(reader)
                10 -> uniqueWordCount = nullableIntAdapter.fromJson(reader)
                11 -> rosesCount = nullableIntAdapter.fromJson(reader)
                12 -> collectionId = nullableIntAdapter.fromJson(reader)
                13 -> collectionTitle = nullableStringAdapter.fromJson(reader)
                // Clearing the bit even when the value is JSON null makes the explicit null win
                // over the class default.
                14 -> {
                    readTimes = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }

                // listenTimes is parameter 15, one past readTimes, hence bit 15 (0xffff7fff).
                15 -> {
                    listenTimes = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }

                16 -> isCompleted = nullableBooleanAdapter.fromJson(reader)
                17 -> source = nullableLessonMediaSourceAdapter.fromJson(reader)
                18 -> newWordsCount = nullableIntAdapter.fromJson(reader)
                19 -> cardsCount = nullableIntAdapter.fromJson(reader)
                20 -> isRoseGiven = nullableBooleanAdapter.fromJson(reader)
                21 -> opened = nullableBooleanAdapter.fromJson(reader)
                22 -> percentCompleted = nullableDoubleAdapter.fromJson(reader)
                23 -> isFavorite = nullableBooleanAdapter.fromJson(reader)
                24 -> level = nullableStringAdapter.fromJson(reader)
                25 -> progressDownloaded = nullableIntAdapter.fromJson(reader)
                26 -> mediaImageUrl = nullableStringAdapter.fromJson(reader)
                27 -> mediaTitle = nullableStringAdapter.fromJson(reader)
                28 -> isPinned = nullableBooleanAdapter.fromJson(reader)
                29 -> newWords = nullableIntAdapter.fromJson(reader)
                30 -> {
                    providerId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xbfffffff.toInt()
                }

                // 0x7fffffff clears bit 31, the top bit of mask0; the literal already fits in Int,
                // so it needs no toInt.
                31 -> {
                    providerName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x7fffffff
                }

                // Parameter 32 is the first one counted in mask1, so providerDescription clears
                // bit 0.
                32 -> {
                    providerDescription = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffffe.toInt()
                }

                33 -> {
                    originalImageUrl = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffffd.toInt()
                }

                34 -> {
                    providerImageUrl = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffffb.toInt()
                }

                35 -> {
                    sharedById = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffff7.toInt()
                }

                36 -> {
                    sharedByName = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffffef.toInt()
                }

                37 -> {
                    sharedByImageUrl = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffffdf.toInt()
                }

                38 -> {
                    sharedByRole = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffffbf.toInt()
                }

                // The null check runs before the mask update, so a JSON null throws and leaves bit
                // 7 untouched.
                39 -> {
                    difficulty = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("difficulty", "difficulty", reader)
                    mask1 = mask1 and 0xffffff7f.toInt()
                }

                40 -> {
                    progress = nullableFloatAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffeff.toInt()
                }

                41 -> {
                    isTaken = nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffdff.toInt()
                }

                42 -> {
                    lessonsCount = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffbff.toInt()
                }

                43 -> {
                    completedRatio = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffff7ff.toInt()
                }

                44 -> {
                    isAvailable = nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffefff.toInt()
                }

                45 -> {
                    tags = nullableListOfStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffdfff.toInt()
                }

                // Bit 14 of mask1 (parameter 46); as with difficulty, a JSON null throws instead
                // of falling back to the default.
                46 -> {
                    price = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("price", "price", reader)
                    mask1 = mask1 and 0xffffbfff.toInt()
                }

                // videoUrl and audioUrl (parameters 47 and 48) touch no mask, so bits 15 and 16 of
                // mask1 stay set in every case; the expected value after the loop accounts for
                // that.
                47 -> videoUrl = nullableStringAdapter.fromJson(reader)
                48 -> audioUrl = nullableStringAdapter.fromJson(reader)
                49 -> {
                    isLocked = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffdffff.toInt()
                }

                // Parameter 50, the last one, clears bit 18 of mask1.
                50 -> {
                    lessonsSortBy = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffbffff.toInt()
                }

                -1 -> {
                    // The name and value of an unknown key are consumed together, so the reader
                    // stays aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equality holds only when every masked key was read. Here 0x3fff3fff has bits 14, 15, 30
        // and 31 clear, and 0xfff98000 has bits 0 to 14, 17 and 18 clear, with 15 and 16 still
        // set. If only "price" is missing, bit 14 stays set, mask1 is 0xfff9c000, the check fails
        // and the else branch runs.
        if (mask0 == 0x3fff3fff && mask1 == 0xfff98000.toInt()) {
            // With every defaulted value supplied, the primary constructor is called without
            // reflection; id and type are still checked with missingProperty.
            return LibraryItem(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                url = url,
                pos = pos,
                title = title,
                description = description,
                status = status,
                imageUrl = imageUrl,
                duration = duration,
                wordCount = wordCount,
                uniqueWordCount = uniqueWordCount,
                rosesCount = rosesCount,
                collectionId = collectionId,
                collectionTitle = collectionTitle,
                readTimes = readTimes,
                listenTimes = listenTimes,
                isCompleted = isCompleted,
                source = source,
                newWordsCount = newWordsCount,
                cardsCount = cardsCount,
                isRoseGiven = isRoseGiven,
                opened = opened,
                percentCompleted = percentCompleted,
                isFavorite = isFavorite,
                level = level,
                progressDownloaded = progressDownloaded,
                mediaImageUrl = mediaImageUrl,
                mediaTitle = mediaTitle,
                isPinned = isPinned,
                newWords = newWords,
                providerId = providerId,
                providerName = providerName,
                providerDescription = providerDescription,
                originalImageUrl = originalImageUrl,
                providerImageUrl = providerImageUrl,
                sharedById = sharedById,
                sharedByName = sharedByName,
                sharedByImageUrl = sharedByImageUrl,
                sharedByRole = sharedByRole,
                difficulty = difficulty,
                progress = progress,
                isTaken = isTaken,
                lessonsCount = lessonsCount,
                completedRatio = completedRatio,
                isAvailable = isAvailable,
                tags = tags,
                price = price,
                videoUrl = videoUrl,
                audioUrl = audioUrl,
                isLocked = isLocked,
                lessonsSortBy = lessonsSortBy
            )
        } else {
            // Some defaulted properties are missing, so the synthetic defaults constructor fills them in
            val localConstructor: Constructor<LibraryItem> = this.constructorRef
                ?: LibraryItem::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    String::class.java,
                    Double::class.javaObjectType,
                    Double::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    LessonMediaSource::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Double::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    String::class.java,
                    Int::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Double::class.javaPrimitiveType,
                    Float::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Int::class.javaObjectType,
                    Double::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Arguments must match the getDeclaredConstructor types one for one and in order: the
            // 51 property values, then mask0 and mask1, then null for the marker slot. A property
            // added to LibraryItem therefore has to appear in options, the locals, a mask branch
            // if it has a default, both constructor paths and toJson.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                type ?: throw Util.missingProperty("type", "type", reader),
                url,
                pos,
                title,
                description,
                status,
                imageUrl,
                duration,
                wordCount,
                uniqueWordCount,
                rosesCount,
                collectionId,
                collectionTitle,
                readTimes,
                listenTimes,
                isCompleted,
                source,
                newWordsCount,
                cardsCount,
                isRoseGiven,
                opened,
                percentCompleted,
                isFavorite,
                level,
                progressDownloaded,
                mediaImageUrl,
                mediaTitle,
                isPinned,
                newWords,
                providerId,
                providerName,
                providerDescription,
                originalImageUrl,
                providerImageUrl,
                sharedById,
                sharedByName,
                sharedByImageUrl,
                sharedByRole,
                difficulty,
                progress,
                isTaken,
                lessonsCount,
                completedRatio,
                isAvailable,
                tags,
                price,
                videoUrl,
                audioUrl,
                isLocked,
                lessonsSortBy,
                mask0,
                mask1,
                null
            )
        }
    }

    /**
     * A null item is rejected rather than written as JSON null. Every property is then written,
     * even when null; the writer's serializeNulls setting decides whether a null value and its
     * name reach the output.
     */
    override fun toJson(writer: JsonWriter, value: LibraryItem?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("pos")
        nullableIntAdapter.toJson(writer, value.pos)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value.status)
        writer.name("imageUrl")
        nullableStringAdapter.toJson(writer, value.imageUrl)
        writer.name("duration")
        nullableIntAdapter.toJson(writer, value.duration)
        writer.name("wordCount")
        nullableIntAdapter.toJson(writer, value.wordCount)
        writer.name("uniqueWordCount")
        nullableIntAdapter.toJson(writer, value.uniqueWordCount)
        writer.name("rosesCount")
        nullableIntAdapter.toJson(writer, value.rosesCount)
        writer.name("collectionId")
        nullableIntAdapter.toJson(writer, value.collectionId)
        writer.name("collectionTitle")
        nullableStringAdapter.toJson(writer, value.collectionTitle)
        writer.name("readTimes")
        nullableDoubleAdapter.toJson(writer, value.readTimes)
        writer.name("listenTimes")
        nullableDoubleAdapter.toJson(writer, value.listenTimes)
        writer.name("isCompleted")
        nullableBooleanAdapter.toJson(writer, value.isCompleted)
        writer.name("source")
        nullableLessonMediaSourceAdapter.toJson(writer, value.source)
        writer.name("newWordsCount")
        nullableIntAdapter.toJson(writer, value.newWordsCount)
        writer.name("cardsCount")
        nullableIntAdapter.toJson(writer, value.cardsCount)
        writer.name("isRoseGiven")
        nullableBooleanAdapter.toJson(writer, value.isRoseGiven)
        writer.name("opened")
        nullableBooleanAdapter.toJson(writer, value.opened)
        writer.name("percentCompleted")
        nullableDoubleAdapter.toJson(writer, value.percentCompleted)
        writer.name("isFavorite")
        nullableBooleanAdapter.toJson(writer, value.isFavorite)
        writer.name("level")
        nullableStringAdapter.toJson(writer, value.level)
        writer.name("progressDownloaded")
        nullableIntAdapter.toJson(writer, value.progressDownloaded)
        // mediaImageUrl goes out under "image_url", the same key fromJson maps to it, so a round
        // trip keeps it apart from imageUrl.
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value.mediaImageUrl)
        writer.name("mediaTitle")
        nullableStringAdapter.toJson(writer, value.mediaTitle)
        writer.name("isPinned")
        nullableBooleanAdapter.toJson(writer, value.isPinned)
        writer.name("newWords")
        nullableIntAdapter.toJson(writer, value.newWords)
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
        writer.name("difficulty")
        doubleAdapter.toJson(writer, value.difficulty)
        writer.name("progress")
        nullableFloatAdapter.toJson(writer, value.progress)
        writer.name("isTaken")
        nullableBooleanAdapter.toJson(writer, value.isTaken)
        writer.name("lessonsCount")
        nullableIntAdapter.toJson(writer, value.lessonsCount)
        writer.name("completedRatio")
        nullableDoubleAdapter.toJson(writer, value.completedRatio)
        writer.name("isAvailable")
        nullableBooleanAdapter.toJson(writer, value.isAvailable)
        writer.name("tags")
        nullableListOfStringAdapter.toJson(writer, value.tags)
        writer.name("price")
        intAdapter.toJson(writer, value.price)
        writer.name("videoUrl")
        nullableStringAdapter.toJson(writer, value.videoUrl)
        writer.name("audioUrl")
        nullableStringAdapter.toJson(writer, value.audioUrl)
        writer.name("isLocked")
        nullableStringAdapter.toJson(writer, value.isLocked)
        writer.name("lessonsSortBy")
        nullableStringAdapter.toJson(writer, value.lessonsSortBy)
        writer.endObject()
    }

    /**
     * Label for debugging and logs; it names the target type only.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(LibraryItem)"
    }
}
