package com.torritra.core.model.user

import ne.i_2

/**
 * All three fields are required strings.
 */
@i_2(generateAdapter = true)
data class AppleDetails(
    val transactionId: String,
    val originalTransactionId: String,
    val productId: String
)
