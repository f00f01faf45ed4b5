/*
 * Reads and writes the JSON object for RequestLanguageContextSiteNotification, mapping its single
 * "site_notifications" key to the siteNotifications property. In both directions the nested value
 * goes through one Moshi adapter for RequestLanguageContextNotification, which is created once
 * when the adapter is constructed. fromJson builds the result only after the whole object has been
 * read.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RequestLanguageContextSiteNotificationJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RequestLanguageContextSiteNotification>() {
    private val options: JsonReader.Options = JsonReader.Options.of("site_notifications")

    private val notificationAdapter: JsonAdapter<RequestLanguageContextNotification> =
        moshi.adapter(
            RequestLanguageContextNotification::class.java,
            emptySet(),
            "siteNotification",
        )

    override fun fromJson(reader: JsonReader): RequestLanguageContextSiteNotification {
        var siteNotification: RequestLanguageContextNotification? = null
        // Records whether the key appeared, so a missing key leaves the property at its default
        // instead of setting it to null.
        var siteNotificationSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    siteNotification = this.notificationAdapter.fromJson(reader)
                    siteNotificationSet = true
                }

                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RequestLanguageContextSiteNotification().apply {
            if (siteNotificationSet) {
                this.siteNotifications = siteNotification
            }
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: RequestLanguageContextSiteNotification?,
    ) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("site_notifications")

        // The key is always written, even when siteNotifications is null.
        this.notificationAdapter.toJson(writer, value.siteNotifications)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RequestLanguageContextSiteNotification)"
}
