package com.torritra.core.premium.delegate

import com.torritra.core.billing.BillingService.Purchase
import com.torritra.core.datastore.UtilStore
import com.torritra.core.session.UserSessionViewModelDelegate
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import org.joda.time.DateTime
import javax.inject.Singleton

/** Whether the premium promo banner shows, for which sale, and whether the user may close it. */
interface PromoBannerDelegate {
    val userTier: StateFlow<UpgradeTier>
    val canShowBanner: Flow<Boolean>
    val promoData: Flow<PromoData>
    val canShowPromoClose: Flow<Boolean>
    suspend fun hidePromoBanner()
    fun updatePurchase(purchase: Purchase?)
    /** The library's close button on the banner. */
    suspend fun dismissPromo() = hidePromoBanner()
}

/** The banner of a sale: whether it shows, and the sale's type (null without a sale). */
data class PromoData(val canShowBanner: Boolean, val type: String?)

/** A sale of premium: it runs after [start] and before [end]. */
data class PromoSale(val start: DateTime, val end: DateTime, val type: String)

/** The yearly sales of premium, and the flag under which the user hides the running sale's banner. */
object PromoSales {
    /** The sales around this year: Black Friday, and the new year's on either side of it. */
    val events: List<PromoSale>
        get() {
            val year = DateTime().year
            return listOf(
                PromoSale(DateTime(year - 1, 12, 26, 0, 0), DateTime(year, 1, 8, 0, 0), "new-year"),
                PromoSale(DateTime(year, 11, 24, 0, 0), DateTime(year, 12, 3, 0, 0), "black-friday"),
                PromoSale(DateTime(year, 12, 26, 0, 0), DateTime(year + 1, 1, 8, 0, 0), "new-year"),
            )
        }

    /** The running sale's flag, so that hiding one sale's banner leaves the next sale's. */
    fun key(): String {
        val now = DateTime()
        val sale = events.find { now.isAfter(it.start) && now.isBefore(it.end) }
        return "promo_banner_hidden_" + sale?.let { "${it.type}_${it.start.year}" }.orEmpty()
    }
}

@Module
@InstallIn(SingletonComponent::class)
object PromoBannerModule {
    @Provides
    @Singleton
    fun promoBannerDelegate(
        coroutineScope: CoroutineScope,
        utilStore: UtilStore,
        userSession: UserSessionViewModelDelegate,
        upgradePackagesDelegate: UpgradePackagesDelegate,
    ): PromoBannerDelegate = PromoBannerDelegateImpl(coroutineScope, utilStore, userSession, upgradePackagesDelegate)
}
