/*
 * Reads and writes DictionaryDataEntity objects as JSON objects through Moshi. fromJson matches
 * each key against a fixed key table, stores each value in a local variable, and then builds the
 * entity. It calls the constructor directly when popup_window was present. Otherwise it uses a
 * reflective constructor that fills that one default from a bit mask. toJson writes every property
 * back under the same keys, so reading and writing use one key set. The reflective constructor is
 * looked up once and then kept in a volatile field that all later calls share.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only while the fields below are built, to obtain the Int, String and
 * Boolean adapters this class delegates to; it is not stored.
 */
public class DictionaryDataEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DictionaryDataEntity>() {
  /**
   * selectName returns a key's index in this list, so the branch numbers in fromJson depend on
   * this exact order. Adding or reordering a key means renumbering those branches. Several keys
   * differ from the property names, such as url_trans for urlToTransform.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "order", "url_trans",
      "url_def", "popup_window", "langTo", "var1", "var2", "var3", "var4", "var5", "override_url")

  /**
   * One Int adapter serves both id and order, and the String adapter below serves all ten String
   * properties.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isPopUpWindow")

  /**
   * This stays null until the first object arrives without popup_window. Two threads may each look
   * up the constructor and store it, and both get the same constructor, so either write leaves a
   * usable value.
   */
  @Volatile
  private var cachedConstructor: Constructor<DictionaryDataEntity>? = null

  override fun fromJson(reader: JsonReader): DictionaryDataEntity {
    // Bit i set means constructor parameter i should take its declared default. Starting at -1
    // sets every bit, and fromJson clears only bit 5, for isPopUpWindow.
    var mask0 = -1
    var id: Int? = null
    var name: String? = null
    var order: Int? = null
    var urlToTransform: String? = null
    var urlDefinition: String? = null
    var isPopUpWindow: Boolean? = false
    var languageTo: String? = null
    var urlVar1: String? = null
    var urlVar2: String? = null
    var urlVar3: String? = null
    var urlVar4: String? = null
    var urlVar5: String? = null
    var overrideUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys may come in any order, and a repeated key overwrites the earlier value. Unknown keys
      // are skipped together with their values, including nested objects.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for a non-null property throws here, naming the property and its
          // key. An absent key is caught after the loop by missingProperty instead.
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        2 -> {
          order = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("order", "order", reader)
        }
        3 -> {
          urlToTransform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("urlToTransform", "url_trans",
              reader)
        }
        4 -> {
          urlDefinition = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("urlDefinition", "url_def",
              reader)
        }
        5 -> {
          // Reading popup_window clears bit 5 (value 32): -1 and 0xffffffdf gives 0xffffffdf,
          // which is exactly the value the check after the loop looks for.
          isPopUpWindow = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isPopUpWindow",
              "popup_window", reader)
          // isPopUpWindow was read, so its default is not needed.
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          languageTo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("languageTo", "langTo", reader)
        }
        7 -> {
          urlVar1 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("urlVar1", "var1", reader)
        }
        8 -> {
          urlVar2 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("urlVar2", "var2", reader)
        }
        9 -> {
          urlVar3 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("urlVar3", "var3", reader)
        }
        10 -> {
          urlVar4 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("urlVar4", "var4", reader)
        }
        11 -> {
          urlVar5 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("urlVar5", "var5", reader)
        }
        12 -> {
          overrideUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("overrideUrl", "override_url",
              reader)
        }
      }
    }
    // The closing brace must be consumed before building, so the reader sits after this object for
    // whoever called it.
    reader.endObject()
    // This is true only when popup_window was read. Every other property is required on both
    // paths, so a missing key throws either way.
    if (mask0 == 0xffffffdf.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return DictionaryDataEntity(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        order = order ?: throw Util.missingProperty("order", "order", reader),
        urlToTransform = urlToTransform ?: throw Util.missingProperty("urlToTransform", "url_trans", reader),
        urlDefinition = urlDefinition ?: throw Util.missingProperty("urlDefinition", "url_def", reader),
        isPopUpWindow = isPopUpWindow ?: false,
        languageTo = languageTo ?: throw Util.missingProperty("languageTo", "langTo", reader),
        urlVar1 = urlVar1 ?: throw Util.missingProperty("urlVar1", "var1", reader),
        urlVar2 = urlVar2 ?: throw Util.missingProperty("urlVar2", "var2", reader),
        urlVar3 = urlVar3 ?: throw Util.missingProperty("urlVar3", "var3", reader),
        urlVar4 = urlVar4 ?: throw Util.missingProperty("urlVar4", "var4", reader),
        urlVar5 = urlVar5 ?: throw Util.missingProperty("urlVar5", "var5", reader),
        overrideUrl = overrideUrl ?: throw Util.missingProperty("overrideUrl", "override_url", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<DictionaryDataEntity> =
          this.cachedConstructor
          ?: DictionaryDataEntity::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType,
          String::class.java,
          Int::class.javaPrimitiveType,
          String::class.java,
          String::class.java,
          Boolean::class.javaPrimitiveType,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.cachedConstructor = it }
      // The mask is passed unchanged. Bit 5 still set tells the synthetic constructor to use
      // isPopUpWindow's declared default in place of the false passed beside it. Bits for
      // parameters without defaults are not consulted. The trailing null fills the marker
      // parameter.
      return localConstructor.newInstance(
          /* id = */id ?: throw Util.missingProperty("id", "id", reader),
          /* name = */name ?: throw Util.missingProperty("name", "name", reader),
          /* order = */order ?: throw Util.missingProperty("order", "order", reader),
          /* urlToTransform = */urlToTransform ?: throw Util.missingProperty("urlToTransform", "url_trans", reader),
          /* urlDefinition = */urlDefinition ?: throw Util.missingProperty("urlDefinition", "url_def", reader),
          /* isPopUpWindow = */isPopUpWindow ?: false,
          /* languageTo = */languageTo ?: throw Util.missingProperty("languageTo", "langTo", reader),
          /* urlVar1 = */urlVar1 ?: throw Util.missingProperty("urlVar1", "var1", reader),
          /* urlVar2 = */urlVar2 ?: throw Util.missingProperty("urlVar2", "var2", reader),
          /* urlVar3 = */urlVar3 ?: throw Util.missingProperty("urlVar3", "var3", reader),
          /* urlVar4 = */urlVar4 ?: throw Util.missingProperty("urlVar4", "var4", reader),
          /* urlVar5 = */urlVar5 ?: throw Util.missingProperty("urlVar5", "var5", reader),
          /* overrideUrl = */overrideUrl ?: throw Util.missingProperty("overrideUrl", "override_url", reader),
          /* mask0 = */mask0,
          /* DefaultConstructorMarker = */null
      )
    }
  }

  /**
   * Writes all thirteen keys in a fixed order through the same shared adapters used for reading. A
   * null value throws rather than writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: DictionaryDataEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("order")
    intAdapter.toJson(writer, value_.order)
    writer.name("url_trans")
    stringAdapter.toJson(writer, value_.urlToTransform)
    writer.name("url_def")
    stringAdapter.toJson(writer, value_.urlDefinition)
    writer.name("popup_window")
    booleanAdapter.toJson(writer, value_.isPopUpWindow)
    writer.name("langTo")
    stringAdapter.toJson(writer, value_.languageTo)
    writer.name("var1")
    stringAdapter.toJson(writer, value_.urlVar1)
    writer.name("var2")
    stringAdapter.toJson(writer, value_.urlVar2)
    writer.name("var3")
    stringAdapter.toJson(writer, value_.urlVar3)
    writer.name("var4")
    stringAdapter.toJson(writer, value_.urlVar4)
    writer.name("var5")
    stringAdapter.toJson(writer, value_.urlVar5)
    writer.name("override_url")
    stringAdapter.toJson(writer, value_.overrideUrl)
    writer.endObject()
  }

  /**
   * The capacity 42 is the exact output length: 21 characters for "GeneratedJsonAdapter(", 20 for
   * the class name and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("DictionaryDataEntity").append(')') }
}
