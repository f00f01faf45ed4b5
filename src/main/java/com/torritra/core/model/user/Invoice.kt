package com.torritra.core.model.user

import com.squareup.moshi.JsonClass

/**
 * Invoice item
 */
@JsonClass(generateAdapter = true)
data class Invoice(
  val amount: String,
  val currency: String,
  val reference: String,
  val date: String
)
