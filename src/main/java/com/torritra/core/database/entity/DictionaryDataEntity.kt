package com.torritra.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A stored dictionary of the user; only isPopUpWindow has a default.
 */
@JsonClass(generateAdapter = true)
@Entity(tableName = "dictionary_data")
data class DictionaryDataEntity(
    @PrimaryKey val id: Int,
    val name: String,
    val order: Int,
    @Json(name = "url_trans") val urlToTransform: String,
    @Json(name = "url_def") val urlDefinition: String,
    @Json(name = "popup_window") val isPopUpWindow: Boolean = false,
    @Json(name = "langTo") val languageTo: String,
    @Json(name = "var1") val urlVar1: String,
    @Json(name = "var2") val urlVar2: String,
    @Json(name = "var3") val urlVar3: String,
    @Json(name = "var4") val urlVar4: String,
    @Json(name = "var5") val urlVar5: String,
    @Json(name = "override_url") val overrideUrl: String,
)
