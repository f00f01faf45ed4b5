/*
 * Data model for one language entry, with defaults on most fields so a deserializer may omit them;
 * studyStats and intense have no default and must always be passed. Equality and hashing are
 * overridden to compare only six fields. As a result, two instances that differ only in, say,
 * knownWords or title are equal and share a hash.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Language(
    val code: String = "",
    val pk: Int = 0,
    val url: String? = "",
    val tags: List<String> = ArrayList(),
    val supported: Boolean = true,
    val title: String = "",
    val lastUsed: String? = "",
    val knownWords: Int = 0,
    val dictionaryLocaleActive: String? = "",
    val grammarResourceSlug: String? = "",
    val studyStats: LanguageStudyStats?,
    val intense: String?,
    val streakDays: Int = 0,
    val repetitionLingQs: Int = 0,
    val emailLotd: String? = "",
    val siteLotd: String? = "",
    val feedLevels: List<String>? = ArrayList(),
    val lotdDates: List<String> = ArrayList()
) {

    // Equality and hashing both look at the same subset of the fields.
    override fun equals(other: Any?): Boolean {
        // Any object that is not a Language, including null, is unequal.
        if (other !is Language) {
            return false
        }
        return code == other.code &&
            intense == other.intense &&
            repetitionLingQs == other.repetitionLingQs &&
            emailLotd == other.emailLotd &&
            siteLotd == other.siteLotd &&
            feedLevels == other.feedLevels
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals, combined with the usual 31 multiplier; null fields add
        // 0, so equal objects always get equal hashes.
        var result = code.hashCode()
        result = 31 * result + (intense?.hashCode() ?: 0)
        result = 31 * result + repetitionLingQs
        result = 31 * result + (emailLotd?.hashCode() ?: 0)
        result = 31 * result + (siteLotd?.hashCode() ?: 0)
        result = 31 * result + (feedLevels?.hashCode() ?: 0)
        return result
    }
}
