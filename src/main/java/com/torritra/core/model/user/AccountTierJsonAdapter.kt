package com.torritra.core.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import ne.l_2
import pe.b_2
import java.lang.reflect.Constructor

/**
 * Reads and writes AccountTier; unknown keys are skipped and null id or title is an error.
 */
@Suppress("unused")
class AccountTierJsonAdapter(moshi: Moshi) : JsonAdapter<AccountTier>() {
    /**
     * Index order here matches the 0, 1 and 2 branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "lifetimePremium")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")

    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "lifetimePremium")

    @Volatile
    private var constructorCache: Constructor<AccountTier>? = null

    override fun fromJson(reader: JsonReader): AccountTier {
        reader.c()
        // Bit 2 marks lifetimePremium as defaulted until the key is seen.
        var i = -1
        var id: Int? = null
        var title: String? = null
        var lifetimePremium: Boolean? = null
        while (reader.g()) {
            when (reader.u(options)) {
                -1 -> {
                    reader.w()
                    reader.x()
                }
                0 -> id = intAdapter.fromJson(reader) ?: throw b_2.l("id", "id", reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw b_2.l("title", "title",
                        reader)
                2 -> {
                    // An explicit JSON null is accepted here, unlike id and title.
                    lifetimePremium = booleanAdapter.fromJson(reader)
                    // Clear the default bit of [lifetimePremium], it was given explicitly
                    i = i and 0xfffffffb.toInt()
                }
            }
        }
        reader.e()
        // -5 means bit 2 was cleared and no defaults are needed.
        return if (i == -5) {
            AccountTier(
                id ?: throw b_2.f("id", "id", reader),
                title ?: throw b_2.f("title", "title", reader),
                lifetimePremium)
        } else {
            // Missing fields take their defaults through the synthetic constructor
            val localConstructor: Constructor<AccountTier> = this.constructorCache ?:
            AccountTier::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    String::class.java, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
                    b_2.c)
                    .also { this.constructorCache = it }
            localConstructor.newInstance(
                    id ?: throw b_2.f("id", "id", reader),
                    title ?: throw b_2.f("title", "title", reader),
                    lifetimePremium, i, null)
        }
    }

    override fun toJson(writer: l_2, value: AccountTier?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        writer.h("id")
        intAdapter.toJson(writer, value.id)
        writer.h("title")
        stringAdapter.toJson(writer, value.title)
        writer.h("lifetimePremium")
        // A null lifetimePremium is written through the boolean adapter, not skipped.
        booleanAdapter.toJson(writer, value.lifetimePremium)
        writer.f()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AccountTier)"
    }
}
