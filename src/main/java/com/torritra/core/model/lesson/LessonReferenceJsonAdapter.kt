/*
 * Parses and writes LessonReference JSON objects with Moshi, using separate adapters for ints,
 * nullable ints, nullable strings and booleans. fromJson tracks only the defaulted properties in
 * mask1. The bit position of each defaulted property matches its parameter index, and required or
 * default-free properties set no bit. A missing or null id fails the parse. When any defaulted key
 * is absent, the cached synthetic constructor supplies those defaults. toJson writes all eleven
 * keys in declaration order.
 */
package com.torritra.core.model.lesson

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter as JsonOutput
import com.squareup.moshi.internal.Util as AdapterUtils
import java.lang.reflect.Constructor

class LessonReferenceJsonAdapter(moshi: Moshi) :
    JsonAdapter<LessonReference>() {
    /**
     * Each name's index is the selectName result handled in fromJson, so this order must match the
     * when branches.
     */
    private val options = JsonReader.Options.of(
        "id",
        "price",
        "collectionTitle",
        "isTaken",
        "sharedById",
        "status",
        "title",
        "image",
        "duration",
        "source",
        "url"
    )

    /**
     * Primitive int adapter for id and price; a JSON null read here reaches the null checks in
     * fromJson.
     */
    private val intAdapter = moshi.adapter<Int>(
        Int::class.javaPrimitiveType!!, emptySet(), "id"
    )

    private val stringAdapter = moshi.adapter<String?>(
        String::class.java, emptySet(), "collectionTitle"
    )

    private val booleanAdapter = moshi.adapter<Boolean>(
        Boolean::class.javaPrimitiveType!!, emptySet(), "isTaken"
    )

    /**
     * Boxed-int adapter, so sharedById and duration accept JSON null.
     */
    private val nullableIntAdapter = moshi.adapter<Int?>(
        Int::class.javaObjectType, emptySet(), "sharedById"
    )

    /**
     * Cached after the first partial object so the reflective lookup happens once; volatile for
     * visibility across threads.
     */
    @Volatile
    private var constructorRef: Constructor<LessonReference>? = null

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): LessonReference {
        var id: Int? = null
        // Starting values for price and isTaken are never the result when their keys are absent,
        // because their mask bits stay set and the constructor's defaults apply.
        var price: Int? = 0
        var collectionTitle: String? = null
        var isTaken: Boolean? = false
        var sharedById: Int? = null
        var status: String? = null
        var title: String? = null
        var image: String? = null
        var duration: Int? = null
        var source: String? = null
        var url: String? = null
        // Bits in use are 1 price, 3 isTaken, 4 sharedById, 8 duration, 9 source and 10 url,
        // matching parameter positions; id and the default-free strings have none.
        var mask1 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    id = intAdapter.fromJson(reader)
                    // An explicit null id fails here; an absent id fails later through
                    // missingProperty.
                    if (id == null) {
                        throw AdapterUtils.unexpectedNull("id", "id", reader)
                    }
                }

                1 -> {
                    price = intAdapter.fromJson(reader)
                    if (price == null) {
                        throw AdapterUtils.unexpectedNull("price", "price", reader)
                    }

                    // Cleared only after the null check, so a cleared price bit guarantees a
                    // non-null Int.
                    mask1 = mask1 and 0x0000_0002.inv()
                }

                // No bit is kept: collectionTitle has no default, so absence simply leaves null.
                2 -> collectionTitle = stringAdapter.fromJson(reader)
                3 -> {
                    isTaken = booleanAdapter.fromJson(reader)
                    if (isTaken == null) {
                        throw AdapterUtils.unexpectedNull("isTaken", "isTaken", reader)
                    }

                    mask1 = mask1 and 0x0000_0008.inv()
                }

                4 -> {
                    sharedById = nullableIntAdapter.fromJson(reader)
                    // A JSON null is stored and its bit cleared, so the result holds null rather
                    // than the default 0.
                    mask1 = mask1 and 0x0000_0010.inv()
                }

                5 -> status = stringAdapter.fromJson(reader)
                6 -> title = stringAdapter.fromJson(reader)
                7 -> image = stringAdapter.fromJson(reader)
                8 -> {
                    duration = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0x0000_0100.inv()
                }

                9 -> {
                    source = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x0000_0200.inv()
                }

                10 -> {
                    url = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x0000_0400.inv()
                }
            }
        }
        reader.endObject()
        // 0x071A is 0x2 + 0x8 + 0x10 + 0x100 + 0x200 + 0x400, one bit per defaulted property;
        // matching ~0x071A means all of them were present, which also makes the casts below hold.
        if (mask1 == 0x0000_071A.inv()) {
            return LessonReference(
                id = id ?: throw AdapterUtils.missingProperty("id", "id", reader),
                price = (price as Int),
                collectionTitle = collectionTitle,
                isTaken = (isTaken as Boolean),
                sharedById = sharedById,
                status = status,
                title = title,
                image = image,
                duration = duration,
                source = source,
                url = url
            )
        } else {
            // Missing properties are filled in with their defaults by the synthetic constructor
            val localConstructor: Constructor<LessonReference> = constructorRef ?: run {
                val constructor =
                    LessonReference::class.java.getDeclaredConstructor(
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        String::class.java,
                        Boolean::class.javaPrimitiveType,
                        Int::class.javaObjectType,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaObjectType,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        AdapterUtils.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { constructorRef = it }

                constructor
            }

            // call constructor with args and mask, instantiate with default constructor if applicable
            return localConstructor.newInstance(
                id ?: throw AdapterUtils.missingProperty("id", "id", reader),
                price,
                collectionTitle,
                isTaken,
                sharedById,
                status,
                title,
                image,
                duration,
                source,
                url,
                mask1,
                null
            )
        }
    }

    override fun toJson(writer: JsonOutput, value_: LessonReference?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Nulls in nullable fields are passed to the adapters, so all eleven keys are written
        // regardless of values.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("price")
        intAdapter.toJson(writer, value_.price)
        writer.name("collectionTitle")
        stringAdapter.toJson(writer, value_.collectionTitle)
        writer.name("isTaken")
        booleanAdapter.toJson(writer, value_.isTaken)
        writer.name("sharedById")
        nullableIntAdapter.toJson(writer, value_.sharedById)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("image")
        stringAdapter.toJson(writer, value_.image)
        writer.name("duration")
        nullableIntAdapter.toJson(writer, value_.duration)
        writer.name("source")
        stringAdapter.toJson(writer, value_.source)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 37 matches the length of the appended text.
        return buildString(37) { append("GeneratedJsonAdapter(LessonReference)") }
    }
}
