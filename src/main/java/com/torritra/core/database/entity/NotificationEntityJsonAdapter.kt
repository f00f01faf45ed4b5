/*
 * Converts NotificationEntity to and from JSON objects with value adapters fetched once from the
 * given Moshi instance. Reading collects each known key into a local and skips unknown ones; only
 * pk rejects an explicit null. A bit mask records whether pk, the one parameter with a default,
 * was read: if so the primary constructor is called, otherwise Kotlin's default-arguments
 * constructor is found by reflection, cached, and fills pk in. Writing emits all ten keys in a
 * fixed order.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class NotificationEntityJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<NotificationEntity>() {
    /**
     * Names are listed in the order of the when branches 0 to 9 below, since selectName returns
     * these positions.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "pk", "url", "language", "notificationLanguage", "type", "title", "message", "image",
            "isNew", "timestamp",
        )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "pk")

    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "url")

    /**
     * The boxed Boolean type lets isNew be read and written as null.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(
            Boolean::class.javaObjectType,
            emptySet(),
            "isNew",
        )

    /**
     * Caches the reflective constructor lookup across calls; two threads may both look it up, and
     * each stores an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<NotificationEntity>? = null

    override fun fromJson(reader: JsonReader): NotificationEntity {
        // Zero here is only a placeholder: when pk is absent, the mask makes the constructor apply
        // its own default instead.
        var pk: kotlin.Int? = 0
        var url: String? = null
        var language: String? = null
        var notificationLanguage: String? = null
        var type: String? = null
        var title: String? = null
        var message: String? = null
        var image: String? = null
        var isNew: Boolean? = null
        var timestamp: String? = null

        reader.beginObject()
        // Each set bit marks a parameter to fill from its default; bit 0 is pk, and -1 starts with
        // all bits set.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    pk = intAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "pk",
                        "pk",
                        reader,
                    )
                    // Clears bit 0 because pk was supplied: -1 and -0x2 gives -2, the value the
                    // check after the loop expects.
                    mask = mask and -0x2
                }

                // Nullable fields need no mask bit, since they have no defaults and a missing key
                // simply leaves null.
                1 -> url = stringAdapter.fromJson(reader)
                2 -> language = stringAdapter.fromJson(reader)
                3 -> notificationLanguage = stringAdapter.fromJson(reader)
                4 -> type = stringAdapter.fromJson(reader)
                5 -> title = stringAdapter.fromJson(reader)
                6 -> message = stringAdapter.fromJson(reader)
                7 -> image = stringAdapter.fromJson(reader)
                8 -> isNew = booleanAdapter.fromJson(reader)
                9 -> timestamp = stringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All defaulted properties were present, so the primary constructor can be used directly.
        if (mask == -0x2) {
            // pk is non-null here because bit 0 is cleared only after a non-null pk is stored.
            return NotificationEntity(
                pk = pk as Int,
                url = url,
                language = language,
                notificationLanguage = notificationLanguage,
                type = type,
                title = title,
                message = message,
                image = image,
                isNew = isNew,
                timestamp = timestamp,
            )
        }
        val localConstructor: Constructor<NotificationEntity>? = constructorRef
        return if (localConstructor == null) {
            // The parameter types are the ten properties in declaration order, then the Int mask
            // and the marker; any mismatch makes the lookup throw.
            val constructor =
                NotificationEntity::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, Boolean::class.javaObjectType,
                    String::class.java, kotlin.Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                )
            constructorRef = constructor
            // With mask -1, bit 0 stays set, so the constructor ignores the placeholder 0 and uses
            // pk's declared default; the marker argument is null.
            constructor.newInstance(
                pk,
                url,
                language,
                notificationLanguage,
                type,
                title,
                message,
                image,
                isNew,
                timestamp,
                mask,
                null,
            )
        } else {
            localConstructor.newInstance(
                pk,
                url,
                language,
                notificationLanguage,
                type,
                title,
                message,
                image,
                isNew,
                timestamp,
                mask,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: NotificationEntity?,
    ) {
        // A null entity is rejected; wrap the adapter with nullSafe() to allow it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pk")
        intAdapter.toJson(writer, value.pk)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("notificationLanguage")
        stringAdapter.toJson(writer, value.notificationLanguage)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("image")
        stringAdapter.toJson(writer, value.image)
        writer.name("isNew")
        booleanAdapter.toJson(writer, value.isNew)
        writer.name("timestamp")
        stringAdapter.toJson(writer, value.timestamp)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NotificationEntity)"
}
