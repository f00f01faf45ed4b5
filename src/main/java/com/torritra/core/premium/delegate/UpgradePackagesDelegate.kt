package com.torritra.core.premium.delegate

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import javax.inject.Inject

/** The plan that the user has chosen: the tag of the subscription offer that a purchase takes. */
interface UpgradePackagesDelegate {
    fun observeSelectedPlan(): StateFlow<String>
}

class UpgradePackagesDelegateImpl @Inject constructor() : UpgradePackagesDelegate {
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
