package com.torritra.core.premium

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.billing.BillingService
import com.torritra.core.premium.delegate.UpgradeDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import javax.inject.Inject

/** The upgrade screen: the store's packages, a purchase of one, and how it ended. */
@HiltViewModel
class UpgradeViewModel @Inject constructor(
    val upgradeDelegate: UpgradeDelegate,
) : ViewModel() {
    val packages: StateFlow<List<BillingService.Package>> = upgradeDelegate.observeProductList()
    val success = upgradeDelegate.purchaseEvents()
    val loadingStatus = upgradeDelegate.observeDataStatus()

    /** Each time the packages couldn't be loaded. */
    val wallpapersList = upgradeDelegate.loadErrors()

    /** The pricing offer that the packages carry, or "" for the standard prices. */
    val googlePromoType: StateFlow<String> = packages
        .map { list -> list.firstOrNull { it.offerTag.isNotEmpty() }?.offerTag.orEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, "")

    /** The message of the last purchase that ended unpaid, null while there is none. */
    val errorMessageRes = MutableStateFlow<Int?>(null)

    init {
        upgradeDelegate.errorEvents()
            .onEach { errorMessageRes.value = R.string.subscribe_error_purchase_failed }
            .launchIn(viewModelScope)
    }

    fun setSource(source: String) = upgradeDelegate.setAttemptedPriorAction(source)

    fun getGooglePricing() = packages.value.firstOrNull { it.offerTag == PricingHelper.getFlexiblePriceVersion() }

    fun getSpecialWelcome() = packages.value.firstOrNull { it.offerTag == "special-welcome" }

    fun purchase(productId: String) {
        errorMessageRes.value = null
        viewModelScope.launch { upgradeDelegate.purchase(productId) }
    }
}
