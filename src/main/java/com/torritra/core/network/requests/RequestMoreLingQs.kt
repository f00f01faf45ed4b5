/*
 * Immutable request that carries a signature, an amount and a timestamp. Hand-written equality
 * compares all three fields, so equal payloads are equal and hash alike.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestMoreLingQs(
    val signature: String,
    val amount: Int,
    val timestamp: Long,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is RequestMoreLingQs) {
            return false
        }
        if (amount != other.amount) {
            return false
        }
        if (timestamp != other.timestamp) {
            return false
        }
        return signature == other.signature
    }

    override fun hashCode(): Int {
        // Starts from amount, adds the timestamp hash and multiplies by 31 at each step, then adds
        // the signature hash; for example, amount 1 and timestamp 2 give (31 + 2) * 31 = 1023
        // before the signature is added.
        val result = (amount.hashCode() * 31 + timestamp.hashCode()) * 31
        return signature.hashCode() + result
    }

    override fun toString(): String =
        "RequestMoreLingQs(amount=" + amount + ", timestamp=" + timestamp + ", signature=" + signature + ")"
}
