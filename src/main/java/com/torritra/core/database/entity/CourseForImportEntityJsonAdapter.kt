/*
 * Converts between JSON objects and CourseForImportEntity values, reading language, pk, title and
 * order in any order. The three leading fields are required, and order is the only one with a
 * default, so a single mask bit records whether it appeared. With order present the constructor is
 * called directly; without it the synthetic defaults constructor is found through reflection once,
 * cached in constructorRef and invoked with the mask so that the class default applies. toJson
 * always writes all four keys.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

public class CourseForImportEntityJsonAdapter(moshi: Moshi) :
    JsonAdapter<CourseForImportEntity>() {
    /**
     * The position of each name here is the index matched by the when branches in fromJson.
     */
    public val options: JsonReader.Options = JsonReader.Options.of("language", "pk",
            "title", "order")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "language")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(),
            "pk")

    /**
     * Filled on the first read that lacks order and reused on later reads.
     */
    @Volatile
    private var constructorRef: Constructor<CourseForImportEntity>? = null

    override fun fromJson(reader: JsonReader): CourseForImportEntity {
        var language: String? = null
        var pk: Int? = null
        var title: String? = null
        var order: Int = 0
        reader.beginObject()
        // A cleared bit marks a parameter with a default value that was present in the JSON
        var mask0 = -1
        while (reader.hasNext()) {
            // Unknown keys return -1 and are skipped along with their values.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A present key with a JSON null throws here, and an absent required key is
                // reported only after endObject.
                0 -> language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language",
                        "language", reader)
                1 -> pk = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pk",
                        "pk", reader)
                2 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                        "title", reader)
                // order sits at parameter position 3, so clearing bit 0x8 marks it as supplied by
                // the JSON.
                3 -> {
                    order = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("order",
                            "order", reader)
                    mask0 = mask0 and 0x8.inv()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // -1 with bit 0x8 cleared is -9, which means order was read; when it was absent the mask
        // stays -1.
        if (mask0 == -9) {
            return CourseForImportEntity(language = language ?: throw Util.missingProperty("language",
                    "language", reader), pk = pk ?: throw Util.missingProperty("pk", "pk",
                    reader), title = title ?: throw Util.missingProperty("title", "title", reader),
                    order = order)
        } else {
            // The order is missing, so the synthetic defaults constructor is used
            val localConstructor: Constructor<CourseForImportEntity> =
                    this.constructorRef ?: CourseForImportEntity::class.java.getDeclaredConstructor(
                            String::class.java, Int::class.javaPrimitiveType, String::class.java,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // With mask0 still -1, bit 3 is set, so the synthetic constructor discards the
            // placeholder 0 and applies the class default for order; the final null fills the
            // marker parameter.
            return localConstructor.newInstance(
                    language ?: throw Util.missingProperty("language", "language", reader),
                    pk ?: throw Util.missingProperty("pk", "pk", reader),
                    title ?: throw Util.missingProperty("title", "title", reader),
                    order, mask0, null)
        }
    }

    /**
     * Throws on a null value instead of writing JSON null; wrap with nullSafe() for nullable
     * output.
     */
    override fun toJson(writer: JsonWriter, value: CourseForImportEntity?) {
        if (value == null) {
            throw NullPointerException("value_ was null! " +
                    "Wrap in .nullSafe() to write nullable values.")
        }
        // order is always written, so JSON from here read back through fromJson gives mask -9 and
        // takes the direct constructor path.
        writer.beginObject()
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("pk")
        intAdapter.toJson(writer, value.pk)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("order")
        intAdapter.toJson(writer, value.order)
        writer.endObject()
    }

    public override fun toString(): String = "GeneratedJsonAdapter(CourseForImportEntity)"
}
