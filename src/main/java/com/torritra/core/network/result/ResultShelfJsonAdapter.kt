/*
 * Reads and writes ResultShelf as a JSON object through Moshi, mapping the key pinned_hard to
 * pinnedHard and every other key to the property of the same name. fromJson collects each key into
 * a local nullable slot and only builds the object after endObject, so key order in the input does
 * not matter. toJson writes all seven keys in a fixed order, using the same per-type adapters
 * built in the constructor.
 */
package com.torritra.core.network.result

import com.torritra.core.model.library.LibraryTab
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class ResultShelfJsonAdapter(moshi: Moshi) : JsonAdapter<ResultShelf>() {
  /**
   * selectName returns a key's index in this list, so this order must match the when branches in
   * fromJson; any other key yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pinned", "pinned_hard", "tabs",
      "code", "id", "title", "oTitle")

  /**
   * One nullable Boolean adapter serves both pinned and pinned_hard.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "pinned")

  private val tabsAdapter: JsonAdapter<List<LibraryTab>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LibraryTab::class.java), emptySet(),
      "tabs")

  /**
   * Shared by code and title; a JSON null read through it is turned into an exception by the
   * checks in fromJson.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "code")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "oTitle")

  public override fun toString(): String = "GeneratedJsonAdapter(ResultShelf)"

  public override fun fromJson(reader: JsonReader): ResultShelf {
    // Tells an explicit null oTitle apart from a missing one, which falls back to "".
    var oTitleSet = false
    var pinned: Boolean? = null
    var pinnedHard: Boolean? = null
    var tabs: List<LibraryTab>? = null
    var code: String? = null
    var id: Int? = null
    var title: String? = null
    var oTitle: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> pinned = booleanAdapter.fromJson(reader)
        1 -> pinnedHard = booleanAdapter.fromJson(reader)
        // A tabs value that is present but null throws, while a missing tabs key becomes an empty
        // list when the object is built.
        2 -> tabs = tabsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tabs", "tabs", reader)
        3 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
            reader)
        4 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        5 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        6 -> {
          // Unlike code and title, a JSON null is kept as null here.
          oTitle = nullableStringAdapter.fromJson(reader)
          oTitleSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // code, id and title have no fallback, so a missing key throws at this point; for example
    // {"code":"x","title":"t"} passes the code check and fails on id.
    return ResultShelf(
        pinned = pinned,
        pinnedHard = pinnedHard,
        tabs = tabs ?: emptyList(),
        code = code ?: throw Util.missingProperty("code", "code", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        oTitle = if (oTitleSet) oTitle else "",
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ResultShelf?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pinned")
    booleanAdapter.toJson(writer, value_.pinned)
    writer.name("pinned_hard")
    booleanAdapter.toJson(writer, value_.pinnedHard)
    writer.name("tabs")
    tabsAdapter.toJson(writer, value_.tabs)
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("oTitle")
    nullableStringAdapter.toJson(writer, value_.oTitle)
    writer.endObject()
  }
}
