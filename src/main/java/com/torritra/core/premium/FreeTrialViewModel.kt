/*
 * Builds the UI state for a free-trial subscription screen from the upgrade delegate's product
 * list, loading status and the selected plan. A combined flow finds the product offer tagged with
 * the selected plan and takes its first paid, non-weekly pricing phase. It formats that phase's
 * price in its currency and writes the result into the private state flow, which is exposed
 * read-only as uiState. Purchase updates and connection retries set flags on the same state, and
 * resetTrialState clears the purchase flag.
 */
package com.torritra.core.premium

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.DataResource
import com.torritra.core.session.UserSessionViewModelDelegate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import com.torritra.core.analytics.AnalyticsTracker
import org.joda.time.DateTime
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import com.torritra.core.premium.delegate.UpgradeDelegate
import com.torritra.core.premium.delegate.UpgradePackagesDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import com.torritra.core.common.util.whileSubscribedStarted as defaultSharingStarted
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

@HiltViewModel
class FreeTrialViewModel @Inject constructor(
    private val upgradeDelegate: UpgradeDelegate,
    private val upgradePackagesDelegate: UpgradePackagesDelegate,
    private val userSessionDelegate: UserSessionViewModelDelegate,
    private val analytics: AnalyticsTracker,
    savedStateHandle: SavedStateHandle,
) : ViewModel(),
    UpgradeDelegate by upgradeDelegate,
    UpgradePackagesDelegate by upgradePackagesDelegate,
    UserSessionViewModelDelegate by userSessionDelegate {
    /**
     * Date seven days from construction, formatted "MMM dd" in the default locale and passed as
     * the format argument of the fourth plan row; it is fixed when the view model is created.
     */
    private val formattedDate: String

    /**
     * This block runs before the later init because Kotlin initializes in textual order, so
     * formattedDate is already set when the combine lambda captures it.
     */
    init {
        val date = DateTime().plusDays(7)
        // Converts to a LocalDateTime in the same chronology, so the printed month and day are
        // that local wall-clock date.
        val localDate = LocalDateTime(date.millis, date.chronology)
        formattedDate = DateTimeFormat
            .forPattern("MMM dd")
            .withLocale(Locale.getDefault())
            .print(localDate)
    }

    private val state = MutableStateFlow(FreeTrialUiState())

    /**
     * Starts with the same default as state, so the screen has a value before the combine first
     * emits.
     */
    val uiState = state.stateIn(viewModelScope, defaultSharingStarted, FreeTrialUiState())

    init {
        // True while the data status is LOADING; this value is what fills trialEligible.
        val loading = upgradeDelegate.observeDataStatus()
            .map { it == DataResource.Status.LOADING }
            .stateIn(viewModelScope, defaultSharingStarted, false)

        val currencyFormatter =
            NumberFormat.getCurrencyInstance(Locale.getDefault()).apply {
                // Caps decimals at two, for example 4.99916 prints as 5.00.
                maximumFractionDigits = 2
            }

        // Recomputes the whole state whenever any of the three sources emits.
        combine(
            upgradeDelegate.observeProductList(),
            loading,
            observeSelectedPlan(),
        ) { productList, loading, selectedPlan ->
            val productDetails =
                productList.firstOrNull { product ->
                    product.subscriptionOfferDetails?.any {
                        // A product matches when any of its offers lists the selected plan among
                        // its tags.
                        it.offerTags.contains(
                            selectedPlan,
                        )
                    } ?: false
                }
            // Within the matched product, uses the first offer carrying that tag; null when
            // nothing matched.
            val offerDetails = productDetails?.subscriptionOfferDetails?.firstOrNull { it.offerTags.contains(selectedPlan) }
            val filteredPlans = offerDetails?.pricingPhases?.pricingPhaseList
            // First paid phase that is not a weekly one
            val weekFreePlan = filteredPlans?.firstOrNull { it.priceAmountMicros != 0L && it.billingPeriod != "P1W" }
            // When no phase was found, the currency code is null, Currency.getInstance throws
            // NullPointerException, and the formatter falls back to US dollars.
            try {
                currencyFormatter.currency = Currency.getInstance(weekFreePlan?.priceCurrencyCode)
            } catch (e: NullPointerException) {
                currencyFormatter.currency = Currency.getInstance(Locale("en", "US"))
            }
            val plans = listOf(
                ProgressUiState(
                    iconId = R.drawable.ic_ink_pen,
                    titleId = R.string.subscribe_plan_title_1,
                    descriptionId = R.string.subscribe_plan_desc_1,
                    isSelected = true,
                ),
                ProgressUiState(
                    iconId = R.drawable.ic_premium_subscription,
                    titleId = R.string.subscribe_plan_title_2,
                    descriptionId = R.string.subscribe_plan_desc_2,
                    isSelected = true,
                    showInfo = true,
                ),
                ProgressUiState(
                    iconId = R.drawable.ic_ai,
                    titleId = R.string.subscribe_plan_title_3,
                    descriptionId = R.string.subscribe_plan_desc_3,
                    isSelected = false,
                ),
                ProgressUiState(
                    iconId = R.drawable.ic_magic_wand,
                    titleId = R.string.subscribe_plan_title_4,
                    descriptionId = R.string.subscribe_plan_desc_4,
                    formatArgs = listOf(formattedDate),
                    isSelected = false,
                ),
            )
            // Copies the current value so purchaseCompleted and errorMessageRes carry over.
            // Example: 59_990_000 micros divided by 12 and by 1_000_000 gives about 4.999, shown
            // as 5.00 monthly, and times 12 gives 59.99 yearly. With no phase, both prices are 0.
            uiState.value.copy(
                priceYearly =
                    currencyFormatter.format(
                        ((weekFreePlan?.priceAmountMicros?.toFloat() ?: 0f) / 12f / 1_000_000f).toDouble() * 12,
                    ),
                priceMonthly =
                    currencyFormatter.format(
                        ((weekFreePlan?.priceAmountMicros?.toFloat() ?: 0f) / 12f / 1_000_000f).toDouble(),
                    ),
                plans = plans,
                trialEligible = loading,
                selectedPlan = selectedPlan,
            )
        }.onEach { newState -> state.update { newState } }.launchIn(viewModelScope)

        // Each purchase update sets purchaseCompleted; it stays true until resetTrialState runs.
        upgradeDelegate.observePurchaseUpdates().onEach { purchase ->
            state.update { it.copy(purchaseCompleted = true) }
        }.launchIn(viewModelScope)

        upgradeDelegate.observeConnectionRetry().onEach {
            // Each connection retry sets the purchase-failed message, and no code in this class
            // clears it.
            state.update { it.copy(errorMessageRes = R.string.subscribe_error_purchase_failed) }
        }.launchIn(viewModelScope)
    }

    /**
     * Call this after the completed purchase has been handled, so the same flag is not acted on
     * again.
     */
    fun resetTrialState() {
        state.update {
            it.copy(purchaseCompleted = false)
        }
    }
}
