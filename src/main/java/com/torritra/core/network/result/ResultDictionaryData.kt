/*
 * Moshi-parsed dictionary settings that map short JSON keys, such as url_trans, langTo and var1 to
 * var5, onto descriptive Kotlin properties.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter fills in order as -1 and isPopUpWindow as false when those keys are
 * absent, while a missing id fails parsing.
 */
@JsonClass(generateAdapter = true)
data class ResultDictionaryData(
    val id: Int,
    val name: String?,
    val order: Int = -1,
    @Json(name = "url_trans") val urlToTransform: String?,
    @Json(name = "url_def") val urlDefinition: String?,
    @Json(name = "popup_window") val isPopUpWindow: Boolean = false,
    @Json(name = "langTo") val languageTo: String?,
    @Json(name = "var1") val urlVar1: String?,
    @Json(name = "var2") val urlVar2: String?,
    @Json(name = "var3") val urlVar3: String?,
    @Json(name = "var4") val urlVar4: String?,
    @Json(name = "var5") val urlVar5: String?,
    @Json(name = "override_url") val overrideUrl: String?,
)
