/*
 * Converts ResultChallenge to and from a JSON object with Moshi. fromJson reads keys in any order
 * into locals, matching each name against options and clearing one bit of mask0 per property
 * found. If every property appeared, it calls the primary constructor. Otherwise it calls the
 * Kotlin defaults constructor, found by reflection and cached in constructorRef, so absent
 * properties take the class's declared defaults. toJson writes all twenty properties in
 * declaration order, and the per-type adapters are resolved once from the Moshi instance when the
 * adapter is built.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

internal class ResultChallengeJsonAdapter(moshi: Moshi) : JsonAdapter<ResultChallenge>() {
    /**
     * selectName returns the index of the matched name here, and index n picks the branch in
     * fromJson and clears bit 1 shl n. The defaults constructor reads that bit as parameter n, so
     * entries must stay in constructor parameter order.
     */
    private val options = JsonReader.Options.of(
        "challengeType",
        "code",
        "description",
        "displayTitle",
        "eligibleToJoin",
        "endDate",
        "id",
        "imageUrl",
        "isDisabled",
        "level",
        "participant",
        "participantsCount",
        "pinned",
        "signupDeadline",
        "signupStart",
        "startDate",
        "status",
        "title",
        "language",
        "rank"
    )

    /**
     * One nullable String adapter serves all twelve String? properties.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "challengeType")

    /**
     * javaObjectType asks for the boxed Boolean, so a JSON null can be read into eligibleToJoin,
     * unlike booleanAdapter below.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "eligibleToJoin")

    /**
     * Shared by id, participantsCount and rank.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isDisabled")

    /**
     * level and pinned are untyped, so whatever JSON shape arrives is kept as Moshi's generic
     * object form.
     */
    private val nullableObjectAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(), "level")

    private val participantAdapter: JsonAdapter<Participant?> = moshi.adapter(Participant::class.java, emptySet(), "participant")

    @Volatile
    private var constructorRef: Constructor<ResultChallenge>? = null

    override fun fromJson(reader: JsonReader): ResultChallenge {
        // These initial values reach the constructor only as placeholders. When a property is
        // absent, its bit stays set and the defaults constructor substitutes the declared default.
        // When all are present, each one has been overwritten.
        var challengeType: String? = null
        var code: String? = null
        var description: String? = null
        var displayTitle: String? = null
        var eligibleToJoin: Boolean? = null
        var endDate: String? = null
        var id: Int = 0
        var imageUrl: String? = null
        var isDisabled: Boolean = false
        var level: Any? = null
        var participant: Participant? = null
        var participantsCount: Int = 0
        var pinned: Any? = null
        var signupDeadline: String? = null
        var signupStart: String? = null
        var startDate: String? = null
        var status: String? = null
        var title: String? = null
        var language: String? = null
        var rank: Int = 0
        // Starts with all 32 bits set. Bit n is cleared once the property at options index n is
        // read, even if its JSON value was null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A result of -1 means no name in options matched.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, including any nested object or array.
                    reader.skipValue()
                }
                // A repeated key overwrites the earlier value, and clearing its bit again changes
                // nothing.
                0 -> {
                    challengeType = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x1).inv()
                }
                1 -> {
                    code = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x2).inv()
                }
                2 -> {
                    description = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x4).inv()
                }
                3 -> {
                    displayTitle = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x8).inv()
                }
                4 -> {
                    eligibleToJoin = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (0x10).inv()
                }
                5 -> {
                    endDate = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x20).inv()
                }
                6 -> {
                    // id, isDisabled, participantsCount and rank are non-null, so an explicit JSON
                    // null for any of them fails the whole read with the field named, instead of
                    // falling back to the default.
                    id = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and (0x40).inv()
                }
                7 -> {
                    imageUrl = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x80).inv()
                }
                8 -> {
                    isDisabled = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isDisabled", "isDisabled", reader)
                    mask0 = mask0 and (0x100).inv()
                }
                9 -> {
                    level = nullableObjectAdapter.fromJson(reader)
                    mask0 = mask0 and (0x200).inv()
                }
                10 -> {
                    participant = participantAdapter.fromJson(reader)
                    mask0 = mask0 and (0x400).inv()
                }
                11 -> {
                    participantsCount = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("participantsCount", "participantsCount", reader)
                    mask0 = mask0 and (0x800).inv()
                }
                12 -> {
                    pinned = nullableObjectAdapter.fromJson(reader)
                    mask0 = mask0 and (0x1000).inv()
                }
                13 -> {
                    signupDeadline = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x2000).inv()
                }
                14 -> {
                    signupStart = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x4000).inv()
                }
                15 -> {
                    startDate = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x8000).inv()
                }
                16 -> {
                    status = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x10000).inv()
                }
                17 -> {
                    title = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x20000).inv()
                }
                18 -> {
                    language = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x40000).inv()
                }
                19 -> {
                    rank = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("rank", "rank", reader)
                    mask0 = mask0 and (0x80000).inv()
                }
            }
        }
        reader.endObject()

        // Only the low 20 bits track properties, so 0xfff00000 means every one was seen. For
        // example, JSON with just id and title clears 0x40 and 0x20000, leaving 0xfffdffbf. The
        // reflective branch then runs and the other eighteen properties take their defaults.
        return if (mask0 == 0xfff00000.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            ResultChallenge(
                challengeType = challengeType,
                code = code,
                description = description,
                displayTitle = displayTitle,
                eligibleToJoin = eligibleToJoin,
                endDate = endDate,
                id = id,
                imageUrl = imageUrl,
                isDisabled = isDisabled,
                level = level,
                participant = participant,
                participantsCount = participantsCount,
                pinned = pinned,
                signupDeadline = signupDeadline,
                signupStart = signupStart,
                startDate = startDate,
                status = status,
                title = title,
                language = language,
                rank = rank
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor for defaulted parameters
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: ResultChallenge::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Boolean::class.javaObjectType,
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Any::class.java,
                Participant::class.java,
                Int::class.javaPrimitiveType,
                Any::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java
            ).also { this.constructorRef = it }
            // The lookup above lists the twenty property types, using java.lang.Boolean for
            // eligibleToJoin and primitives for the non-null Int and Boolean properties, then int
            // for the mask and the marker class. Any mismatch makes getDeclaredConstructor throw
            // NoSuchMethodException. The arguments follow the same order: the properties, then
            // mask0 telling the constructor which of them to replace with defaults, then a null
            // marker. Primitive locals are boxed here and unboxed by reflection.
            localConstructor.newInstance(
                challengeType,
                code,
                description,
                displayTitle,
                eligibleToJoin,
                endDate,
                id,
                imageUrl,
                isDisabled,
                level,
                participant,
                participantsCount,
                pinned,
                signupDeadline,
                signupStart,
                startDate,
                status,
                title,
                language,
                rank,
                mask0,
                null // DefaultConstructorMarker
            )
        }
    }

    /**
     * Every property is written, nulls included in the call sequence. Whether null-valued names
     * reach the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: ResultChallenge?) {
        // Only a null top-level value is rejected here, while null properties inside it are
        // written normally.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The output key order is fixed to declaration order, whatever order fromJson accepted.
        writer.beginObject()
        writer.name("challengeType")
        stringAdapter.toJson(writer, value.challengeType)
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("displayTitle")
        stringAdapter.toJson(writer, value.displayTitle)
        writer.name("eligibleToJoin")
        nullableBooleanAdapter.toJson(writer, value.eligibleToJoin)
        writer.name("endDate")
        stringAdapter.toJson(writer, value.endDate)
        writer.name("id")
        // The non-null property is written, so 0 is emitted even when the source JSON had no id.
        intAdapter.toJson(writer, value.id)
        writer.name("imageUrl")
        stringAdapter.toJson(writer, value.imageUrl)
        writer.name("isDisabled")
        booleanAdapter.toJson(writer, value.isDisabled)
        writer.name("level")
        nullableObjectAdapter.toJson(writer, value.level)
        writer.name("participant")
        participantAdapter.toJson(writer, value.participant)
        writer.name("participantsCount")
        intAdapter.toJson(writer, value.participantsCount)
        writer.name("pinned")
        nullableObjectAdapter.toJson(writer, value.pinned)
        writer.name("signupDeadline")
        stringAdapter.toJson(writer, value.signupDeadline)
        writer.name("signupStart")
        stringAdapter.toJson(writer, value.signupStart)
        writer.name("startDate")
        stringAdapter.toJson(writer, value.startDate)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("rank")
        intAdapter.toJson(writer, value.rank)
        writer.endObject()
    }

    /**
     * Capacity 37 is exactly the length of "GeneratedJsonAdapter(ResultChallenge)": 21 + 15 + 1.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("ResultChallenge").append(')')
    }
}
