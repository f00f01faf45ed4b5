package com.torritra.core.premium.delegate

import com.torritra.core.billing.BillingService
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.domain.DataResource
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject

/** A screen's way to the store: the packages on sale, a purchase and what came of it. */
interface UpgradeDelegate {
    fun setAttemptedPriorAction(action: String)

    /** LOADING while a paid purchase is being confirmed, then SUCCESS or ERROR. */
    fun observeDataStatus(): Flow<DataResource.Status>

    fun observeProductList(): StateFlow<List<BillingService.Package>>

    /** Each purchase that the store confirms as paid. */
    fun purchaseEvents(): Flow<BillingService.Purchase>

    /** Each purchase that ended unpaid. */
    fun errorEvents(): Flow<BillingService.Purchase>

    /** Each time the packages couldn't be had from the store. */
    fun loadErrors(): Flow<Throwable>

    suspend fun loadProducts()

    /** Each purchase that the store confirms as paid, as the free trial listens for it. */
    fun observePurchaseUpdates(): Flow<BillingService.Purchase> = purchaseEvents()

    /** Each time the store didn't complete: the packages couldn't be had, or a purchase ended unpaid. */
    fun observeConnectionRetry(): Flow<Any> = merge(loadErrors(), errorEvents())

    suspend fun purchase(productId: String)
}

class UpgradeDelegateImpl @Inject constructor(
    private val billing: BillingService,
    private val scope: CoroutineScope,
) : UpgradeDelegate {
    /** The action that led to the upgrade screen, kept for the purchase that follows. */
    var attemptedPriorAction = ""
        private set
    private val status = MutableStateFlow(DataResource.Status.EMPTY)
    private val products = MutableStateFlow<List<BillingService.Package>>(emptyList())
    private val purchases = mutableEventFlow<BillingService.Purchase>()
    private val errors = mutableEventFlow<BillingService.Purchase>()
    private val loadFailures = mutableEventFlow<Throwable>()
    private val loadStarted = AtomicBoolean(false)

    override fun setAttemptedPriorAction(action: String) {
        attemptedPriorAction = action
    }

    override fun observeDataStatus(): Flow<DataResource.Status> = status

    /** Loads the packages from the store the first time that a screen asks for them. */
    override fun observeProductList(): StateFlow<List<BillingService.Package>> {
        if (!loadStarted.getAndSet(true)) scope.launch { loadProducts() }
        return products
    }

    override fun purchaseEvents(): Flow<BillingService.Purchase> = purchases

    override fun errorEvents(): Flow<BillingService.Purchase> = errors

    override fun loadErrors(): Flow<Throwable> = loadFailures

    override suspend fun loadProducts() {
        try {
            products.value = billing.packages()
        } catch (e: Exception) {
            loadFailures.emit(e)
        }
    }

    override suspend fun purchase(productId: String) {
        val purchase = billing.purchase(productId)
        if (purchase.paid) {
            status.value = DataResource.Status.LOADING
            status.value = DataResource.Status.SUCCESS
            purchases.emit(purchase)
        } else {
            status.value = DataResource.Status.ERROR
            errors.emit(purchase)
        }
    }
}

@Module
@InstallIn(SingletonComponent::class)
abstract class UpgradeDelegateModule {
    @Binds
    abstract fun upgradeDelegate(delegate: UpgradeDelegateImpl): UpgradeDelegate
}
