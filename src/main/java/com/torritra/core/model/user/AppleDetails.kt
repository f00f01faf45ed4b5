/*
 * Carries three required strings identifying a purchase transaction and product.
 */
package com.torritra.core.model.user

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppleDetails(
    val transactionId: String,
    val originalTransactionId: String,
    val productId: String
)
