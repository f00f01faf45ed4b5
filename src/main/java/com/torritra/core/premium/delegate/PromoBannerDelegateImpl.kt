/*
 * Works out the user's upgrade tier from the session account and the last purchase passed to
 * updatePurchase, then decides from it and the stored flags whether the promo banner and its close
 * control show. Any change to purchase, account or flags re-evaluates them.
 */
package com.torritra.core.premium.delegate

import com.torritra.core.billing.BillingService.Purchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import org.joda.time.DateTime
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.core.datastore.UtilStore

internal class PromoBannerDelegateImpl(
    private val coroutineScope: CoroutineScope,
    private val utilStore: UtilStore,
    private val userSessionViewModelDelegate: UserSessionViewModelDelegate,
    private val upgradePackagesDelegate: UpgradePackagesDelegate,
) : PromoBannerDelegate,
    UserSessionViewModelDelegate by userSessionViewModelDelegate,
    UpgradePackagesDelegate by upgradePackagesDelegate {

    /**
     * Null until updatePurchase is called; a null or unknown product leaves the tier to the
     * account.
     */
    private val purchaseState = MutableStateFlow<Purchase?>(null)

    // Tier from the latest purchase's product, otherwise from the account
    private val _userTier =
        combine(profileAccount, purchaseState) { profileAccount, purchase ->
            val purchasedTier = when (purchase?.productId) {
                oneMonthProductId -> UpgradeTier.PREMIUM_1_MONTH
                sixMonthProductId -> UpgradeTier.PREMIUM_6_MONTH
                yearProductId -> UpgradeTier.PREMIUM_YEAR
                else -> null
            }

            // With no purchased tier, an account with a googleId is FREE and one without is
            // PREMIUM_NOT_GOOGLE.
            purchasedTier
                ?: profileAccount.googleId?.let { UpgradeTier.FREE } ?: UpgradeTier.PREMIUM_NOT_GOOGLE
        }

    /**
     * Until the combined flow first emits, readers see FREE.
     */
    override val userTier = _userTier
        .mapLatest { it }
        .stateIn(coroutineScope, SharingStarted.WhileSubscribed(), UpgradeTier.FREE)

    /**
     * FREE always qualifies; PREMIUM_1_MONTH qualifies only during a sale whose banner has not
     * been hidden.
     */
    override val canShowBanner = combine(utilStore.flags, _userTier) { promoSales, userTier ->
        userTier == UpgradeTier.FREE ||
            (
                userTier == UpgradeTier.PREMIUM_1_MONTH &&
                    activeSaleEvent() != null && promoSales[PromoSales.key()] != true
                )
    }

    override val promoData = combine(utilStore.flags, _userTier) { promoSales, userTier ->
        val saleEvent = activeSaleEvent()
        // Unlike canShowBanner, FREE users also need an active, unhidden sale here.
        PromoData(
            canShowBanner = (
                userTier == UpgradeTier.FREE ||
                    userTier == UpgradeTier.PREMIUM_1_MONTH
                ) && saleEvent != null && promoSales[PromoSales.key()] != true,
            saleEvent?.type
        )
    }

    override val canShowPromoClose = userTier.mapLatest { it == UpgradeTier.PREMIUM_1_MONTH }

    override suspend fun hidePromoBanner() {
        // Copying the latest flags keeps the other entries while the promo key is set.
        utilStore.saveFlags(utilStore.flags.first().toMutableMap().apply {
            put(PromoSales.key(), true)
        })
    }

    override fun updatePurchase(purchase: Purchase?) = purchaseState.update { purchase }

    private fun activeSaleEvent(): PromoSale? {
        // Time is read only when a combine re-emits, so a sale starting or ending does not by
        // itself update the banner; both bounds are exclusive.
        val now = DateTime()
        return PromoSales.events.find { now.isAfter(it.start) && now.isBefore(it.end) }
    }
}
