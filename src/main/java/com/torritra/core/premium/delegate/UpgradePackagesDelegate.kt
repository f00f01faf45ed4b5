package com.torritra.core.premium.delegate

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import javax.inject.Inject

/** The store's subscription packages, and the plan that the user has chosen: the tag of the offer that a purchase takes. */
interface UpgradePackagesDelegate {
    val oneMonthProductId: String
    val sixMonthProductId: String
    val yearProductId: String
    fun observeSelectedPlan(): StateFlow<String>
}

class UpgradePackagesDelegateImpl @Inject constructor() : UpgradePackagesDelegate {
    override val oneMonthProductId = "premium_1_month"
    override val sixMonthProductId = "premium_6_month"
    override val yearProductId = "premium_year"
    private val selectedPlan = MutableStateFlow(FREE_TRIAL_PLAN)

    override fun observeSelectedPlan(): StateFlow<String> = selectedPlan

    companion object {
        /** The offer of a week for free before the yearly price. */
        const val FREE_TRIAL_PLAN = "free-trial"
    }
}

@Module
@InstallIn(SingletonComponent::class)
abstract class UpgradePackagesDelegateModule {
    @Binds
    abstract fun upgradePackagesDelegate(delegate: UpgradePackagesDelegateImpl): UpgradePackagesDelegate
}
