/*
 * Converts LibraryDataEntity to and from a JSON object with Moshi, across 44 named fields.
 * fromJson reads names in any order and matches each against a fixed options list by index. Each
 * value goes through one of a few delegate adapters, keyed by Java type and built in the
 * constructor. Two bit masks record which defaulted constructor parameters were seen, and they
 * decide between the primary constructor and a synthetic one, found by reflection, that fills in
 * Kotlin defaults. That synthetic constructor is cached in the only mutable field, and toJson
 * writes every field back in the same fixed order through the same delegates.
 */
package com.torritra.core.database.entity

import com.torritra.core.model.lesson.LessonMediaSource
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Every delegate adapter is resolved eagerly as a property initializer, so if Moshi cannot adapt
 * one of these types, creating this adapter fails instead of the first parse.
 */
class LibraryDataEntityJsonAdapter(moshi: Moshi) : JsonAdapter<LibraryDataEntity>() {
    /**
     * Holds the synthetic defaults constructor, looked up on the first parse that leaves any
     * defaulted parameter absent and reused after that. Volatile makes a stored reference visible
     * to other threads. Two threads that both reach the lookup before either stores it each find
     * the same constructor, and the later write simply replaces the earlier one.
     */
    @Volatile
    private var constructorRef: Constructor<LibraryDataEntity>? = null

    /**
     * Position in this list is the index selectName returns, and each index is bound to the when
     * branch of the same number in fromJson. A new field must therefore be appended here with a
     * matching branch and mask bit, and inserting a name in the middle would shift every later
     * field onto the wrong branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "title",
        "description", "pos", "url", "source", "imageUrl", "providerId", "providerName",
        "providerDescription", "originalImageUrl", "providerImageUrl", "sharedById",
        "sharedByName", "sharedByImageUrl", "sharedByRole", "level", "newWordsCount",
        "lessonsCount", "owner", "price", "cardsCount", "rosesCount", "duration", "collectionId",
        "collectionTitle", "difficulty", "isAvailable", "tags", "status", "folders", "progress",
        "isTaken", "lessonPreview", "accent", "audioUrl", "listenTimes", "readTimes", "isCompleted",
        "isFavorite", "videoUrl", "isLocked", "lessonsSortBy")

    /**
     * One delegate per Java type is shared by every field of that type, and the last argument
     * names only the first field that uses it. This primitive-typed one serves id, pos,
     * newWordsCount, lessonsCount, price, cardsCount and rosesCount.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "id")

    /**
     * Built from the same String class as nullableStringAdapter, so only the Kotlin type differs.
     * The non-null rule for type and lessonPreview is enforced by the elvis checks in fromJson,
     * not by this delegate.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "type")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "title")

    /**
     * A null source is stored as null, and the field still counts as present in the mask.
     */
    private val lessonMediaSourceAdapter: JsonAdapter<LessonMediaSource?> =
        moshi.adapter(LessonMediaSource::class.java, emptySet(), "source")

    /**
     * Boxed Int type, so providerId, duration and collectionId can carry null, unlike the fields
     * read through intAdapter.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "providerId")

    /**
     * Serves difficulty, listenTimes and readTimes, none of which may be null when present.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
        emptySet(), "difficulty")

    /**
     * Serves isAvailable, isCompleted and isFavorite. isTaken goes through the boxed
     * nullableBooleanAdapter instead.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "isAvailable")

    /**
     * Shared by tags and folders; either list may be null as a whole.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "tags")

    /**
     * Serves progress only, which may be null.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> =
        moshi.adapter(Float::class.javaObjectType, emptySet(), "progress")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isTaken")

    override fun toString(): String = "GeneratedJsonAdapter(LibraryDataEntity)"

    /**
     * Locals start at 0, 0.0, false or null so that every constructor slot, primitive ones
     * included, has a value to pass. When a field is absent its mask bit stays set and the
     * synthetic constructor uses its own default in place of that value. A key that appears twice
     * is read twice and the later value wins, with the bit already cleared.
     */
    override fun fromJson(reader: JsonReader): LibraryDataEntity {
        var id: Int? = 0
        var type: String? = null
        var title: String? = null
        var description: String? = null
        var pos: Int? = 0
        var url: String? = null
        var source: LessonMediaSource? = null
        var imageUrl: String? = null
        var providerId: Int? = null
        var providerName: String? = null
        var providerDescription: String? = null
        var originalImageUrl: String? = null
        var providerImageUrl: String? = null
        var sharedById: String? = null
        var sharedByName: String? = null
        var sharedByImageUrl: String? = null
        var sharedByRole: String? = null
        var level: String? = null
        var newWordsCount: Int? = 0
        var lessonsCount: Int? = 0
        var owner: String? = null
        var price: Int? = 0
        var cardsCount: Int? = 0
        var rosesCount: Int? = 0
        var duration: Int? = null
        var collectionId: Int? = null
        var collectionTitle: String? = null
        var difficulty: Double? = 0.0
        var isAvailable: Boolean? = false
        var tags: List<String>? = null
        var status: String? = null
        var folders: List<String>? = null
        var progress: Float? = null
        var isTaken: Boolean? = null
        var lessonPreview: String? = null
        var accent: String? = null
        var audioUrl: String? = null
        var listenTimes: Double? = 0.0
        var readTimes: Double? = 0.0
        var isCompleted: Boolean? = false
        var isFavorite: Boolean? = false
        var videoUrl: String? = null
        var isLocked: String? = null
        var lessonsSortBy: String? = null
        // A set bit marks a constructor parameter that keeps its default value.
        var mask0 = -1
        // mask1 covers parameters 32 to 43, progress through lessonsSortBy, with bit n standing
        // for parameter 32 + n.
        var mask1 = -1

        // beginObject throws unless the next token opens an object, so a JSON null or an array at
        // this position fails immediately.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName consumes a matched name and returns its index. When nothing matches it
            // returns -1 and leaves the name unread, which is why the -1 branch calls skipName
            // before skipValue.
            when (reader.selectName(options)) {
                0 -> {
                    // Non-null field: an explicit JSON null raises unexpectedNull instead of
                    // falling back to the default. A missing key leaves bit 0 set so the
                    // constructor can supply the default.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                // type has no default, so it clears no bit, and bit 1 of mask0 stays set whatever
                // the input holds. If type is missing, nothing fails here; missingProperty reports
                // it only after the loop.
                1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                    "type", reader)
                2 -> {
                    // Nullable field: a JSON null is kept as null and still clears the bit, so an
                    // explicit null overrides the declared default instead of restoring it.
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    pos = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pos",
                        "pos", reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    source = lessonMediaSourceAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    imageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
                8 -> {
                    // providerId uses the boxed delegate, so null is accepted here, unlike id and
                    // pos.
                    providerId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }
                9 -> {
                    providerName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 9).inv()
                }
                10 -> {
                    providerDescription = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 10).inv()
                }
                11 -> {
                    originalImageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 11).inv()
                }
                12 -> {
                    providerImageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 12).inv()
                }
                13 -> {
                    sharedById = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 13).inv()
                }
                14 -> {
                    sharedByName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 14).inv()
                }
                15 -> {
                    sharedByImageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 15).inv()
                }
                16 -> {
                    sharedByRole = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 16).inv()
                }
                17 -> {
                    level = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 17).inv()
                }
                18 -> {
                    // newWordsCount follows the same rule as id and pos: it may be omitted, but it
                    // may not be JSON null.
                    newWordsCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "newWordsCount", "newWordsCount", reader)
                    mask0 = mask0 and (1 shl 18).inv()
                }
                19 -> {
                    lessonsCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "lessonsCount", "lessonsCount", reader)
                    mask0 = mask0 and (1 shl 19).inv()
                }
                20 -> {
                    owner = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 20).inv()
                }
                21 -> {
                    price = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "price", "price", reader)
                    mask0 = mask0 and (1 shl 21).inv()
                }
                22 -> {
                    cardsCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "cardsCount", "cardsCount", reader)
                    mask0 = mask0 and (1 shl 22).inv()
                }
                23 -> {
                    rosesCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "rosesCount", "rosesCount", reader)
                    mask0 = mask0 and (1 shl 23).inv()
                }
                24 -> {
                    duration = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 24).inv()
                }
                25 -> {
                    collectionId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 25).inv()
                }
                26 -> {
                    collectionTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 26).inv()
                }
                27 -> {
                    // Primitive Double slot: null is refused here, and an absent value is handled
                    // through bit 27 and the defaults constructor. listenTimes and readTimes below
                    // follow the same rule.
                    difficulty = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "difficulty", "difficulty", reader)
                    mask0 = mask0 and (1 shl 27).inv()
                }
                28 -> {
                    isAvailable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isAvailable", "isAvailable", reader)
                    mask0 = mask0 and (1 shl 28).inv()
                }
                29 -> {
                    tags = listOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 29).inv()
                }
                30 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 30).inv()
                }
                31 -> {
                    folders = listOfStringAdapter.fromJson(reader)
                    // 1 shl 31 is the sign bit, so once folders is read mask0 turns non-negative.
                    // folders is the last parameter that fits in mask0.
                    mask0 = mask0 and (1 shl 31).inv()
                }
                32 -> {
                    progress = nullableFloatAdapter.fromJson(reader)
                    // Bit numbering restarts in mask1: progress is parameter 32, so it clears bit
                    // 0 of mask1, not of mask0.
                    mask1 = mask1 and (1 shl 0).inv()
                }
                33 -> {
                    // Boxed Boolean, so isTaken may be null, unlike isCompleted and isFavorite.
                    isTaken = nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 1).inv()
                }
                34 -> {
                    // Unlike type, lessonPreview has a mask bit, so it is non-null yet optional. A
                    // missing key leaves mask1 bit 2 set, while an explicit JSON null throws.
                    lessonPreview = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "lessonPreview", "lessonPreview", reader)
                    mask1 = mask1 and (1 shl 2).inv()
                }
                35 -> {
                    accent = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 3).inv()
                }
                36 -> {
                    audioUrl = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 4).inv()
                }
                37 -> {
                    listenTimes = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "listenTimes", "listenTimes", reader)
                    mask1 = mask1 and (1 shl 5).inv()
                }
                38 -> {
                    readTimes = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "readTimes", "readTimes", reader)
                    mask1 = mask1 and (1 shl 6).inv()
                }
                39 -> {
                    isCompleted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isCompleted", "isCompleted", reader)
                    mask1 = mask1 and (1 shl 7).inv()
                }
                40 -> {
                    isFavorite = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isFavorite", "isFavorite", reader)
                    mask1 = mask1 and (1 shl 8).inv()
                }
                41 -> {
                    videoUrl = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 9).inv()
                }
                42 -> {
                    isLocked = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 10).inv()
                }
                43 -> {
                    lessonsSortBy = nullableStringAdapter.fromJson(reader)
                    // lessonsSortBy is parameter 43, the last, and clears mask1 bit 11. Bits 12 to
                    // 31 of mask1 are never cleared.
                    mask1 = mask1 and (1 shl 11).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, nested objects and arrays included, so
                    // the reader lands on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every parameter was present, so the primary constructor can be used directly.
        if (mask0 == 0x2 && mask1 == 0xfffff000.toInt()) {
            // 0x2 is mask0 with only bit 1 still set, because type never clears it. 0xfffff000 is
            // mask1 with bits 0 to 11 cleared for its twelve fields and the unused bits 12 to 31
            // still set. A missing pos, for example, leaves bit 4 set, giving mask0 0x12 and
            // sending the parse to the else branch. On this branch no primitive-typed local can be
            // null, so the as casts hold; type alone is checked again, since no bit tracks it.
            return LibraryDataEntity(
                id = id as Int,
                type = type ?: throw Util.missingProperty("type", "type", reader),
                title = title,
                description = description,
                pos = pos as Int,
                url = url,
                source = source,
                imageUrl = imageUrl,
                providerId = providerId,
                providerName = providerName,
                providerDescription = providerDescription,
                originalImageUrl = originalImageUrl,
                providerImageUrl = providerImageUrl,
                sharedById = sharedById,
                sharedByName = sharedByName,
                sharedByImageUrl = sharedByImageUrl,
                sharedByRole = sharedByRole,
                level = level,
                newWordsCount = newWordsCount as Int,
                lessonsCount = lessonsCount as Int,
                owner = owner,
                price = price as Int,
                cardsCount = cardsCount as Int,
                rosesCount = rosesCount as Int,
                duration = duration,
                collectionId = collectionId,
                collectionTitle = collectionTitle,
                difficulty = difficulty as Double,
                isAvailable = isAvailable as Boolean,
                tags = tags,
                status = status,
                folders = folders,
                progress = progress,
                isTaken = isTaken,
                lessonPreview = lessonPreview as String,
                accent = accent,
                audioUrl = audioUrl,
                listenTimes = listenTimes as Double,
                readTimes = readTimes as Double,
                isCompleted = isCompleted as Boolean,
                isFavorite = isFavorite as Boolean,
                videoUrl = videoUrl,
                isLocked = isLocked,
                lessonsSortBy = lessonsSortBy
            )
        } else {
            // Some parameters are missing: use the synthetic constructor that fills in defaults.
            val localConstructor: Constructor<LibraryDataEntity> = this.constructorRef
                ?: LibraryDataEntity::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    LessonMediaSource::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    String::class.java,
                    Double::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    List::class.java,
                    String::class.java,
                    List::class.java,
                    Float::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Arguments follow the declared parameter order, then mask0, mask1 and null for the
            // marker slot. The type list passed to getDeclaredConstructor above must mirror this
            // order and the entity's parameter types exactly, or the lookup throws
            // NoSuchMethodException. A missing type throws missingProperty while the arguments are
            // evaluated, before the constructor runs. Exceptions thrown inside the constructor
            // surface wrapped in InvocationTargetException.
            return localConstructor.newInstance(
                id,
                type ?: throw Util.missingProperty("type", "type", reader),
                title,
                description,
                pos,
                url,
                source,
                imageUrl,
                providerId,
                providerName,
                providerDescription,
                originalImageUrl,
                providerImageUrl,
                sharedById,
                sharedByName,
                sharedByImageUrl,
                sharedByRole,
                level,
                newWordsCount,
                lessonsCount,
                owner,
                price,
                cardsCount,
                rosesCount,
                duration,
                collectionId,
                collectionTitle,
                difficulty,
                isAvailable,
                tags,
                status,
                folders,
                progress,
                isTaken,
                lessonPreview,
                accent,
                audioUrl,
                listenTimes,
                readTimes,
                isCompleted,
                isFavorite,
                videoUrl,
                isLocked,
                lessonsSortBy,
                mask0,
                mask1,
                null
            )
        }
    }

    /**
     * A null value is rejected outright rather than written as JSON null. Otherwise all 44 names
     * are written in options order, each through the same delegate fromJson uses for that field.
     */
    override fun toJson(writer: JsonWriter, value: LibraryDataEntity?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable" +
                " values.")
        }
        // Nullable properties are passed to their delegate even when null. Whether the name then
        // appears with a null value or is dropped depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("pos")
        intAdapter.toJson(writer, value.pos)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("source")
        lessonMediaSourceAdapter.toJson(writer, value.source)
        writer.name("imageUrl")
        nullableStringAdapter.toJson(writer, value.imageUrl)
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
        writer.name("level")
        nullableStringAdapter.toJson(writer, value.level)
        writer.name("newWordsCount")
        intAdapter.toJson(writer, value.newWordsCount)
        writer.name("lessonsCount")
        intAdapter.toJson(writer, value.lessonsCount)
        writer.name("owner")
        nullableStringAdapter.toJson(writer, value.owner)
        writer.name("price")
        intAdapter.toJson(writer, value.price)
        writer.name("cardsCount")
        intAdapter.toJson(writer, value.cardsCount)
        writer.name("rosesCount")
        intAdapter.toJson(writer, value.rosesCount)
        writer.name("duration")
        nullableIntAdapter.toJson(writer, value.duration)
        writer.name("collectionId")
        nullableIntAdapter.toJson(writer, value.collectionId)
        writer.name("collectionTitle")
        nullableStringAdapter.toJson(writer, value.collectionTitle)
        writer.name("difficulty")
        doubleAdapter.toJson(writer, value.difficulty)
        writer.name("isAvailable")
        booleanAdapter.toJson(writer, value.isAvailable)
        writer.name("tags")
        listOfStringAdapter.toJson(writer, value.tags)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value.status)
        writer.name("folders")
        listOfStringAdapter.toJson(writer, value.folders)
        writer.name("progress")
        nullableFloatAdapter.toJson(writer, value.progress)
        writer.name("isTaken")
        nullableBooleanAdapter.toJson(writer, value.isTaken)
        writer.name("lessonPreview")
        // lessonPreview is written through the non-null delegate, matching the non-null check
        // applied when it is read.
        stringAdapter.toJson(writer, value.lessonPreview)
        writer.name("accent")
        nullableStringAdapter.toJson(writer, value.accent)
        writer.name("audioUrl")
        nullableStringAdapter.toJson(writer, value.audioUrl)
        writer.name("listenTimes")
        doubleAdapter.toJson(writer, value.listenTimes)
        writer.name("readTimes")
        doubleAdapter.toJson(writer, value.readTimes)
        writer.name("isCompleted")
        booleanAdapter.toJson(writer, value.isCompleted)
        writer.name("isFavorite")
        booleanAdapter.toJson(writer, value.isFavorite)
        writer.name("videoUrl")
        nullableStringAdapter.toJson(writer, value.videoUrl)
        writer.name("isLocked")
        nullableStringAdapter.toJson(writer, value.isLocked)
        writer.name("lessonsSortBy")
        nullableStringAdapter.toJson(writer, value.lessonsSortBy)
        // If the writer drops null entries, reading this output back leaves those fields' bits
        // set, so fromJson gives them the constructor defaults instead of null.
        writer.endObject()
    }
}
