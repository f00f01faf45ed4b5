/*
 * Converts ResultLessonReference to and from JSON whose keys match the property names. Reading
 * fills one local per property and throws through Util when id, price or isTaken is JSON null or
 * id is absent. It also tracks in an int mask which of the defaulted properties (price, isTaken,
 * sharedById, duration) were present. If all four were, the primary constructor is called;
 * otherwise Kotlin's defaults constructor fills the absent ones, and it is looked up by reflection
 * once and kept in a volatile field.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
internal class ResultLessonReferenceJsonAdapter(moshi: Moshi) :
    JsonAdapter<ResultLessonReference>() {
    /**
     * The position of each name is the index selectName returns and must match the when branches
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "price",
        "collectionTitle",
        "isTaken",
        "sharedById",
        "status",
        "title",
        "image",
        "duration"
    )

    /**
     * This adapter is shared by id and price; a JSON null from it is rejected by the ?: throw at
     * each use.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java, emptySet(), "id"
    )

    private val stringAdapter: JsonAdapter<String?>

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java, emptySet(), "isTaken"
    )

    private val nullableIntAdapter: JsonAdapter<Int?>

    @Volatile
    private var constructorRef: Constructor<ResultLessonReference>? = null
    override fun fromJson(reader: JsonReader): ResultLessonReference {
        // id starts null only so that its absence can be detected; it has no default and must be
        // read.
        var id: Int? = null
        var price = 0
        var collectionTitle: String? = null
        var isTaken = false
        // The 0 here never reaches the object: the direct path runs only after sharedById was
        // read, and the defaults path applies the declared default itself.
        var sharedById: Int? = 0
        var status: String? = null
        var title: String? = null
        var image: String? = null
        var duration: Int? = null
        // Cleared bits mark parameters with defaults that were read; set bits fall back to their defaults
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // id clears no bit because it has no default; its absence is caught after the loop
                // instead.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id", "id", reader
                )
                1 -> {
                    price = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "price", "price", reader
                    )
                    mask = mask and -3
                }
                // Properties without defaults have no mask bit; if their key is absent they stay
                // null, which their nullable types allow.
                2 -> {
                    collectionTitle = stringAdapter.fromJson(reader)
                }
                3 -> {
                    isTaken = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isTaken", "isTaken", reader
                    )
                    mask = mask and -9
                }
                4 -> {
                    // An explicit JSON null stores null and clears bit 4, so the property does not
                    // fall back to its default 0.
                    sharedById = nullableIntAdapter.fromJson(reader)
                    mask = mask and -17
                }
                5 -> {
                    status = stringAdapter.fromJson(reader)
                }
                6 -> {
                    title = stringAdapter.fromJson(reader)
                }
                7 -> {
                    image = stringAdapter.fromJson(reader)
                }
                8 -> {
                    duration = nullableIntAdapter.fromJson(reader)
                    mask = mask and -257
                }
            }
        }
        reader.endObject()
        // -283 is -1 with bits 1, 3, 4 and 8 cleared (2 + 8 + 16 + 256 = 282), so every defaulted
        // property was present. Example: JSON with only id 5 leaves the mask at -1, and the
        // defaults constructor gives price 0, isTaken false, sharedById 0 and duration null.
        return if (mask == -283) {
            ResultLessonReference(
                id = id ?: throw Util.missingProperty(
                    "id", "id", reader
                ),
                price = price,
                collectionTitle = collectionTitle,
                isTaken = isTaken,
                sharedById = sharedById,
                status = status,
                title = title,
                image = image,
                duration = duration
            )
        } else {
            var constructor = constructorRef
            if (constructor == null) {
                // The list holds the nine declared parameter types, with boxed Int for the
                // nullable ones, then the int mask and the marker. If it does not match exactly,
                // getDeclaredConstructor throws NoSuchMethodException.
                constructor = ResultLessonReference::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                constructorRef = constructor
            }
            // id is checked again here because this branch also runs when the id key is absent.
            constructor!!.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                price,
                collectionTitle,
                isTaken,
                sharedById,
                status,
                title,
                image,
                duration,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ResultLessonReference?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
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
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ResultLessonReference)"
    }

    init {
        // This String adapter serves collectionTitle, status, title and image.
        stringAdapter = moshi.adapter(String::class.java, emptySet(), "collectionTitle")
        nullableIntAdapter = moshi.adapter(
            Int::class.javaObjectType, emptySet(), "sharedById"
        )
    }
}
