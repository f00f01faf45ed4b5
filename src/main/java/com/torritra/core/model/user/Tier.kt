/*
 * Holds a tier's code, title and level; only code has a default.
 */
package com.torritra.core.model.user

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class Tier(
  val code: String? = null,
  val title: String,
  val level: Int,
)
