/*
 * Reads and writes LibraryShelfEntity as a JSON object through Moshi. fromJson walks the object
 * once and picks a branch by each key's index in options. It rejects JSON null for every field
 * except pinned and pinnedHard, and it records in a bit mask which of tabs, levels and
 * originalTitle appeared. After the object closes it checks the required fields. It then calls the
 * constructor directly when all three appeared, or otherwise a defaults constructor found by
 * reflection and cached in constructorRef. toJson writes all eleven keys through the same shared
 * adapters.
 */
package com.torritra.core.database.entity

import com.torritra.core.model.library.LibraryTab
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.Types
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

public class LibraryShelfEntityJsonAdapter(moshi: Moshi) :
    JsonAdapter<LibraryShelfEntity>() {
    /**
     * selectName returns positions in this list, so the when branches in fromJson must keep this
     * order; the JSON keys "language" and "code" fill the locals languageCode and shelfCode.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("codeWithLanguage",
            "language", "pinned", "pinnedHard", "tabs", "code", "id", "title", "order", "levels",
            "originalTitle")

    /**
     * One adapter serves every non-null String field; the name passed is that of the first field
     * using it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "codeWithLanguage")

    /**
     * Shared by pinned and pinnedHard, which are read without any null check, so whatever this
     * adapter yields is passed on unchanged.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType,
            emptySet(), "pinned")

    /**
     * Built as a parameterized List<LibraryTab> type so Moshi decodes each element with its
     * LibraryTab adapter.
     */
    private val tabsAdapter: JsonAdapter<List<LibraryTab>> =
            moshi.adapter<List<LibraryTab>>(Types.newParameterizedType(List::class.java,
            LibraryTab::class.java), emptySet(), "tabs")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "id")

    /**
     * Filled lazily on the first read that lacks a defaulted key; volatile so other threads see
     * the stored value, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<LibraryShelfEntity>? = null

    /**
     * Capacity 40 fits exactly: a 21-character prefix, the 18-character class name and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("LibraryShelfEntity").append(')')
    }

    override fun fromJson(reader: JsonReader): LibraryShelfEntity {
        var codeWithLanguage: String? = null
        var languageCode: String? = null
        var pinned: Boolean? = null
        var pinnedHard: Boolean? = null
        var tabs: List<LibraryTab>? = null
        var shelfCode: String? = null
        var id: Int? = null
        var title: String? = null
        var order: Int? = null
        var levels: String? = null
        var originalTitle: String? = null
        // All bits start set; reading tabs, levels or originalTitle clears bit 4, 9 or 10, their
        // constructor parameter positions, so a bit still set marks a parameter left to its
        // default.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A duplicate key overwrites the earlier value and clears the same bit again, which
            // changes nothing.
            when (reader.selectName(options)) {
                0 -> {
                    codeWithLanguage = stringAdapter.fromJson(reader)

                    if (codeWithLanguage == null) {
                        throw Util.unexpectedNull("codeWithLanguage", "codeWithLanguage", reader)

                    }
                }
                1 -> {
                    languageCode = stringAdapter.fromJson(reader)

                    if (languageCode == null) {
                        throw Util.unexpectedNull("language", "language", reader)
                    }
                }
                2 -> pinned = booleanAdapter.fromJson(reader)

                3 -> pinnedHard = booleanAdapter.fromJson(reader)

                4 -> {
                    tabs = tabsAdapter.fromJson(reader)

                    if (tabs == null) {
                        throw Util.unexpectedNull("tabs", "tabs", reader)
                    }
                    // Clears bit 4 (0x10), the position of tabs.
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    shelfCode = stringAdapter.fromJson(reader)

                    if (shelfCode == null) {
                        throw Util.unexpectedNull("code", "code", reader)
                    }
                }
                6 -> {
                    id = intAdapter.fromJson(reader)

                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                7 -> {
                    title = stringAdapter.fromJson(reader)

                    if (title == null) {
                        throw Util.unexpectedNull("title", "title", reader)
                    }
                }
                8 -> {
                    order = intAdapter.fromJson(reader)

                    if (order == null) {
                        throw Util.unexpectedNull("order", "order", reader)

                    }
                }
                9 -> {
                    levels = stringAdapter.fromJson(reader)

                    if (levels == null) {
                        throw Util.unexpectedNull("levels", "levels", reader)
                    }
                    mask = mask and 0xfffffdff.toInt()
                }
                10 -> {
                    originalTitle = stringAdapter.fromJson(reader)

                    if (originalTitle == null) {
                        throw Util.unexpectedNull("originalTitle", "originalTitle", reader)
                    }
                    mask = mask and 0xfffffbff.toInt()
                }
                -1 -> {
                    // selectName leaves an unknown name unconsumed, so both the name and its whole
                    // value must be skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Missing-property checks run only after the object is fully consumed, and they report
        // JSON names such as "code", not local names.
        reader.endObject()
        // Every defaulted property was present, so the primary constructor can be used.
        return if (mask == 0xfffff9ef.toInt()) {
            // Here tabs, levels and originalTitle were all read and null-checked, which lets the
            // casts below hold.
            if (codeWithLanguage == null) {
                throw Util.missingProperty("codeWithLanguage", "codeWithLanguage", reader)
            }
            if (languageCode == null) {
                throw Util.missingProperty("language", "language", reader)
            }
            if (shelfCode == null) {
                throw Util.missingProperty("code", "code", reader)
            }
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }

            val id1 = id
            if (title == null) {
                throw Util.missingProperty("title", "title", reader)
            }
            if (order == null) {
                throw Util.missingProperty("order", "order", reader)
            }

            val order1 = order
            LibraryShelfEntity(
                    codeWithLanguage,
                    languageCode,
                    pinned,
                    pinnedHard,
                    tabs as List<LibraryTab>,
                    shelfCode,
                    id1,
                    title,
                    order1,
                    levels as String,
                    originalTitle as String
            )
        } else {
            // Example: an object without levels ends with mask 0xfffffbef rather than 0xfffff9ef,
            // so this path runs with bit 9 (0x200) still set and levels takes its default.
            var localConstructor: Constructor<LibraryShelfEntity>? = constructorRef

            if (localConstructor == null) {
                // Eleven property types followed by the int mask and the marker; if these drift
                // from the entity's constructor, getDeclaredConstructor throws.
                localConstructor = LibraryShelfEntity::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                        List::class.java, String::class.java, Int::class.javaPrimitiveType,
                        String::class.java, Int::class.javaPrimitiveType, String::class.java,
                        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            if (codeWithLanguage == null) {
                throw Util.missingProperty("codeWithLanguage", "codeWithLanguage", reader)
            }
            if (languageCode == null) {
                throw Util.missingProperty("language", "language", reader)
            }
            if (shelfCode == null) {
                throw Util.missingProperty("code", "code", reader)
            }
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }

            val id2 = id
            if (title == null) {
                throw Util.missingProperty("title", "title", reader)
            }
            if (order == null) {
                throw Util.missingProperty("order", "order", reader)
            }

            val order2 = order
            // Absent defaulted fields go in as null; the mask decides which parameters get
            // defaults, and the final null fills the marker slot.
            localConstructor.newInstance(
                    codeWithLanguage,
                    languageCode,
                    pinned,
                    pinnedHard,
                    tabs,
                    shelfCode,
                    id2,
                    title,
                    order2,
                    levels,
                    originalTitle,
                    mask,
                    null
            )
        }
    }

    /**
     * Writes the eleven keys in options order; a null entity is refused, so callers must use
     * nullSafe() for nullable values.
     */
    override fun toJson(writer: JsonWriter, value: LibraryShelfEntity?): Unit {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("codeWithLanguage")
        stringAdapter.toJson(writer, value.codeWithLanguage)
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("pinned")
        booleanAdapter.toJson(writer, value.pinned)
        writer.name("pinnedHard")
        booleanAdapter.toJson(writer, value.pinnedHard)
        writer.name("tabs")
        tabsAdapter.toJson(writer, value.tabs)
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("order")
        intAdapter.toJson(writer, value.order)
        writer.name("levels")
        stringAdapter.toJson(writer, value.levels)
        writer.name("originalTitle")
        stringAdapter.toJson(writer, value.originalTitle)
        writer.endObject()
    }

}
