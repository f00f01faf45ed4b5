/*
 * Converts ResultLessonMetadata to and from a JSON object with the keys import_lesson,
 * import_method and splitting_method, and reads and writes all three through one nullable String
 * adapter. Reading collects the values in locals and records in an int mask which keys were
 * present. It then builds the object either directly or through Kotlin's defaults constructor,
 * which is looked up by reflection on first need and cached in a volatile field. Writing emits all
 * three keys in a fixed order.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
internal class ResultLessonMetadataJsonAdapter(moshi: Moshi) : JsonAdapter<ResultLessonMetadata>() {
    private val stringAdapter: JsonAdapter<String?>

    /**
     * The position of each name here is the index selectName returns, so the when branches 0 to 2
     * depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("import_lesson", "import_method", "splitting_method")

    @Volatile
    private var constructorRef: Constructor<ResultLessonMetadata>? = null
    override fun fromJson(reader: JsonReader): ResultLessonMetadata {
        reader.beginObject()
        var importLesson: String? = null
        var importMethod: String? = null
        var splittingMethod: String? = null
        // Cleared bits mark parameters that were read; set bits fall back to their defaults
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values instead of causing an
                    // error.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    importLesson = stringAdapter.fromJson(reader)
                    // -2 clears bit 0, which stands for the first constructor parameter; -3 and -5
                    // below clear bits 1 and 2.
                    mask = mask and -2
                }
                1 -> {
                    importMethod = stringAdapter.fromJson(reader)
                    mask = mask and -3
                }
                2 -> {
                    splittingMethod = stringAdapter.fromJson(reader)
                    mask = mask and -5
                }
            }
        }
        reader.endObject()
        // -8 is -1 with bits 0 to 2 cleared, so every key was present and no default is needed.
        // Example: a missing splitting_method gives -1 & -2 & -3 = -4, so the defaults path runs.
        return if (mask == -8) {
            ResultLessonMetadata(importLesson, importMethod, splittingMethod)
        } else {
            var constructor = constructorRef
            if (constructor == null) {
                // The signature of Kotlin's defaults constructor is the three declared parameters,
                // then the int mask, then a marker argument that is passed as null.
                constructor =
                    ResultLessonMetadata::class.java.getDeclaredConstructor(
                        *arrayOf<Class<*>?>(
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER
                        )
                    )
                constructorRef = constructor
            }
            constructor!!.newInstance(importLesson, importMethod, splittingMethod, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ResultLessonMetadata?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("import_lesson")
        stringAdapter.toJson(writer, value_.importLesson)
        writer.name("import_method")
        stringAdapter.toJson(writer, value_.importMethod)
        writer.name("splitting_method")
        stringAdapter.toJson(writer, value_.splittingMethod)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ResultLessonMetadata)"
    }

    init {
        stringAdapter = moshi.adapter(String::class.java, emptySet(), "importLesson")
    }
}
