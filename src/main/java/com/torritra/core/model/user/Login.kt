/*
 * Holds login data; Moshi maps the JSON keys is_free and new_user onto isFree and isNewUser, and
 * missing keys take the declared defaults.
 */
package com.torritra.core.model.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Login(
  val keyIdentifier: String? = null,
  val token: String? = null,
  val key: String? = null,
  @Json(name = "is_free")
  val isFree: Boolean = false,
  @Json(name = "new_user")
  val isNewUser: Boolean = false,
)
