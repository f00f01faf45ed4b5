/*
 * Holds name, photo, username and role fields, all nullable, with id defaulting to 0 and role to
 * null.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SharedByUserEntity(
    val id: Int = 0,
    val language: String?,
    val firstName: String?,
    val lastName: String?,
    val photo: String?,
    val username: String?,
    val role: String? = null,
)
