/*
 * Converts LibraryTab objects to and from JSON with six named fields. Display and apiUrl must be
 * present and non-null. The other four accept null and may be left out. A bit mask records which
 * optional fields were read. With all four present, the regular constructor is used. Otherwise a
 * reflective constructor, cached in a volatile field, fills in the defaults.
 */
package com.torritra.core.model.library

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LibraryTabJsonAdapter(moshi: Moshi) : JsonAdapter<LibraryTab>() {
    /**
     * Index order here must match the fromJson branches 0 to 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "preview",
        "display",
        "title",
        "selected",
        "level",
        "apiUrl",
    )

    /**
     * This adapter serves both preview and title and accepts JSON null. Display and apiUrl use
     * stringAdapter, where a null value is rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "preview",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "display",
    )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        "selected",
    )

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "level",
    )

    @Volatile
    private var constructorRef: Constructor<LibraryTab>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("LibraryTab").append(')')
    }

    override fun fromJson(reader: JsonReader): LibraryTab {
        var preview: String? = null
        var display: String? = null
        var title: String? = null
        var selected: Boolean? = null
        var level: Int? = null
        var apiUrl: String? = null
        // Preview clears bit 0, title bit 2, selected bit 3 and level bit 4. Display (bit 1) and
        // apiUrl (bit 5) never clear theirs.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown name is skipped along with its value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null still clears the bit. An explicit null and an absent field
                    // therefore both end as null, matching LibraryTab's default.
                    preview = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                // A null display throws here at once. A missing display throws missingProperty
                // only after the whole object is read.
                1 -> display = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("display", "display", reader)
                2 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    selected = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    level = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> apiUrl = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("apiUrl", "apiUrl", reader)
            }
        }
        reader.endObject()
        // 0xffffffe2 leaves only bits 1, 5, 6 and 7 set, so it matches when all four optional
        // fields appeared. Example: display, apiUrl and level alone give 0xffffffef, so the
        // reflective path runs with the other three defaulted.
        return if (mask == 0xffffffe2.toInt()) {
            val resultDisplay = display
                ?: throw Util.missingProperty("display", "display", reader)
            val resultApiUrl = apiUrl
                ?: throw Util.missingProperty("apiUrl", "apiUrl", reader)
            LibraryTab(
                preview = preview,
                display = resultDisplay,
                title = title,
                selected = selected,
                level = level,
                apiUrl = resultApiUrl,
            )
        } else {
            // Six field types, then the int mask and the marker. The lookup runs only until
            // constructorRef is set.
            val localConstructor: Constructor<LibraryTab> = this.constructorRef ?: LibraryTab::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                Boolean::class.javaObjectType,
                Int::class.javaObjectType,
                String::class.java,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also {
                this.constructorRef = it
                it
            }
            localConstructor.newInstance(
                preview,
                display ?: throw Util.missingProperty("display", "display", reader),
                title,
                selected,
                level,
                apiUrl ?: throw Util.missingProperty("apiUrl", "apiUrl", reader),
                mask,
                null,
            )
        }
    }

    /**
     * All six fields are written every time, nullable ones included, in options order.
     */
    override fun toJson(writer: JsonWriter, value: LibraryTab?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("preview")
        nullableStringAdapter.toJson(writer, value.preview)
        writer.name("display")
        stringAdapter.toJson(writer, value.display)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("selected")
        nullableBooleanAdapter.toJson(writer, value.selected)
        writer.name("level")
        nullableIntAdapter.toJson(writer, value.level)
        writer.name("apiUrl")
        stringAdapter.toJson(writer, value.apiUrl)
        writer.endObject()
    }
}
