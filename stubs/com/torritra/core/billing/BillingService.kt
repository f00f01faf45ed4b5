// Stand-in for the app store's billing service, which can't be had here: it lists the packages
// ("packages") of the data file stubs/backend-data.json and answers every purchase as unpaid.
// Only a test's own call to answerPaidForTest may set it otherwise; nothing in the app does.
package com.torritra.core.billing

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BillingService @Inject constructor() {
    /** A package on sale: its product id, the title and price the store shows, its offer tag and its subscription offers. */
    data class Package(
        val productId: String,
        val title: String,
        val price: String,
        val offerTag: String,
        val subscriptionOfferDetails: List<Offer>? = null,
    )

    /** A subscription offer: its tags, and the phases of its price in the order that they run. */
    data class Offer(val offerTags: List<String>, val pricingPhases: PricingPhases)

    data class PricingPhases(val pricingPhaseList: List<PricingPhase>)

    /** One phase: its price in millionths of the currency, its ISO 8601 period (P1W, P1Y) and its currency code. */
    data class PricingPhase(val priceAmountMicros: Long, val billingPeriod: String, val priceCurrencyCode: String)

    /** What the store answers to a purchase: the product, and whether it was paid. */
    data class Purchase(val productId: String, val paid: Boolean)

    private var answersPaid = false

    fun answerPaidForTest(paid: Boolean) {
        answersPaid = paid
    }

    suspend fun packages(dataFile: File = File("stubs/backend-data.json")): List<Package> = withContext(Dispatchers.IO) {
        val list = JSONObject(dataFile.readText()).getJSONArray("packages")
        (0 until list.length()).map { i ->
            list.getJSONObject(i).run {
                Package(getString("productId"), getString("title"), getString("price"), optString("offerTag"), optJSONArray("offers")?.let(::offers))
            }
        }
    }

    private fun offers(list: JSONArray): List<Offer> = (0 until list.length()).map { i ->
        val offer = list.getJSONObject(i)
        val tags = offer.getJSONArray("tags")
        val phases = offer.getJSONArray("phases")
        Offer(
            (0 until tags.length()).map { tags.getString(it) },
            PricingPhases((0 until phases.length()).map {
                phases.getJSONObject(it).run { PricingPhase(getLong("micros"), getString("period"), getString("currency")) }
            }),
        )
    }

    suspend fun purchase(productId: String): Purchase = withContext(Dispatchers.IO) {
        Purchase(productId, answersPaid)
    }
}
