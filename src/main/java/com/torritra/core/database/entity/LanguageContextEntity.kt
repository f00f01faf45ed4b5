/*
 * Holds per-language data read from JSON. @Json names map snake_case keys such as streak_days to
 * camelCase properties. Equality and hashing look at code alone.
 */
package com.torritra.core.database.entity

import com.torritra.core.model.language.LanguageContextNotification
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LanguageContextEntity(
    val code: String = "",
    val pk: Int = 0,
    val url: String?,
    @Json(name = "repetition_lingqs")
    val repetitionLingQs: Int = 0,
    @Json(name = "lotd_dates")
    val lotdDates: List<String> = mutableListOf(),
    @Json(name = "email_notifications")
    val emailNotifications: LanguageContextNotification?,
    @Json(name = "site_notifications")
    val siteNotifications: LanguageContextNotification?,
    @Json(name = "use_feed")
    val isUseFeed: Boolean? = false,
    val intense: String?,
    @Json(name = "streak_days")
    val streakDays: Int,
    val tags: List<String> = mutableListOf(),
    val supported: Boolean?,
    val title: String?,
    val lastUsed: String?,
    val knownWords: Int?,
    val grammarResourceSlug: String?,
    val feedLevels: List<String>? = mutableListOf(),
) {
    /**
     * Two entities with the same code are equal even when every other field differs, so sets and
     * map keys keep one entry per code. Since code defaults to the empty string, all entities
     * built without a code compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is LanguageContextEntity) {
            return false
        }

        return this.code == other.code
    }

    /** Hashes the code alone, as equals compares the code alone. */
    override fun hashCode(): Int = code.hashCode()
}
