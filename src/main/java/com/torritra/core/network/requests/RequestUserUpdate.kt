/*
 * Holds profile fields for a user update. Each field starts as null and is filled only when the
 * caller sets it. Fields marked with @Json use snake_case JSON keys, and the rest use their Kotlin
 * property names, such as courseId and firstName.
 */
package com.torritra.core.network.requests

import com.torritra.core.model.user.ProfileSetting
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestUserUpdate {
    var courseId: Int? = null

    @Json(name = "active_language")
    var activeLanguage: String? = null
    var email: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var bio: String? = null

    @Json(name = "interface_language")
    var interfaceLanguage: String? = null
    @Json(name = "dictionary_locale")
    var dictionaryLocale: String? = null

    @Json(name = "dictionary_languages")
    var dictionaryLanguages: List<String>? = null
    var timezone: String? = null
    var settings: ProfileSetting? = null
    var avatar: String? = null
}
