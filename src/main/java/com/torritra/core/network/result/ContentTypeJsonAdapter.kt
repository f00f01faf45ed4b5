/*
 * Reads and writes ContentType JSON through Moshi, sharing one string adapter for app_label and
 * model and using an int adapter for pk. fromJson records in mask0 which of the three keys it saw.
 * It builds the object directly only when all three appeared, and otherwise uses the defaults
 * constructor that is found by reflection and cached in constructorRef.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

@Suppress("unused")
class ContentTypeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContentType>() {
    public val options: JsonReader.Options

    public val stringAdapter: JsonAdapter<String?>

    public val intAdapter: JsonAdapter<Int?>

    @Volatile
    private var constructorRef: Constructor<ContentType>? = null

    init {
        val options = JsonReader.Options.of("app_label", "model", "pk")
        this.options = options

        val adapter = moshi.adapter<String?>(String::class.java,
            emptySet(), "appLabel")
        this.stringAdapter = adapter

        val adapter1 = moshi.adapter<Int?>(Int::class.javaObjectType,
            emptySet(), "pk")
        this.intAdapter = adapter1
    }

    /**
     * Capacity 33 is the exact result length: 21 for the prefix, 11 for the class name and 1 for
     * the parenthesis.
     */
    public override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ContentType").append(')') }

    public override fun fromJson(reader: JsonReader): ContentType {
        var appLabel: String? = null

        var model: String? = null

        var pk: Int? = null

        // Bits 0, 1 and 2 stand for appLabel, model and pk. Each bit starts set and is cleared
        // when its key is read.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    appLabel = stringAdapter.fromJson(reader)

                    mask0 = mask0 and 0x1.inv()
                }

                1 -> {
                    model = stringAdapter.fromJson(reader)

                    mask0 = mask0 and 0x2.inv()
                }

                2 -> {
                    pk = intAdapter.fromJson(reader)

                    mask0 = mask0 and 0x4.inv()
                }

                -1 -> { reader.skipName()
                    reader.skipValue() }
            }
        }
        reader.endObject()
        // -8 is the mask with its low three bits cleared. If pk is missing, mask0 is -1 and
        // 1.inv() and 2.inv() = -4, so the defaults constructor sees bit 2 set and pk stays null.
        return if (mask0 == -8) {
            @Suppress("UNCHECKED_CAST")
            ContentType(appLabel, model, pk)
        } else {
            val localConstructor: Constructor<ContentType> = this.constructorRef ?:
            ContentType::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java).also { this.constructorRef = it }
            localConstructor.newInstance(
                appLabel,
                model,
                pk,
                mask0,
                null
            )
        }
    }

    /**
     * A null value throws instead of writing JSON null, so a nullSafe wrapper is needed for that.
     * All three names are written, and null properties follow the writer's serializeNulls setting.
     */
    public override fun toJson(writer: JsonWriter, value: ContentType?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("app_label")
        stringAdapter.toJson(writer, value.appLabel)

        writer.name("model")
        stringAdapter.toJson(writer, value.model)

        writer.name("pk")
        intAdapter.toJson(writer, value.pk)

        writer.endObject()
    }
}
