// Stand-in for the app store's billing service, which can't be had here: it lists the packages
// ("packages") of the data file stubs/backend-data.json and answers every purchase as unpaid.
// Only a test's own call to answerPaidForTest may set it otherwise; nothing in the app does.
package com.torritra.core.billing

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BillingService @Inject constructor() {
    /** A package on sale: its product id, the title and price the store shows, and its offer tag. */
    data class Package(val productId: String, val title: String, val price: String, val offerTag: String)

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
                Package(getString("productId"), getString("title"), getString("price"), optString("offerTag"))
            }
        }
    }

    suspend fun purchase(productId: String): Purchase = withContext(Dispatchers.IO) {
        Purchase(productId, answersPaid)
    }
}
