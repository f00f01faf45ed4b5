package com.torritra.core.ui

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** Asks for the upgrade screen from a view model; the screen that hosts it opens the upgrade for each reason asked. */
interface UpgradePopupManager {
    fun showUpgrade(reason: UpgradeReason)
    fun upgradePopups(): Flow<UpgradeReason>
}

@Singleton
class UpgradePopupManagerImpl @Inject constructor() : UpgradePopupManager {
    private val popups = MutableSharedFlow<UpgradeReason>(extraBufferCapacity = 1)

    override fun showUpgrade(reason: UpgradeReason) {
        popups.tryEmit(reason)
    }

    override fun upgradePopups(): Flow<UpgradeReason> = popups
}

@Module
@InstallIn(SingletonComponent::class)
abstract class UpgradePopupModule {
    @Binds
    abstract fun upgradePopupManager(manager: UpgradePopupManagerImpl): UpgradePopupManager
}
