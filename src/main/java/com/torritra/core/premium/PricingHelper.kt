package com.torritra.core.premium

/** The pricing versions that the store's packages may carry as their offer tag. */
object PricingHelper {
    fun getFlexiblePriceVersion() = "flexible-price"
}
