/*
 * Checks PromoBannerDelegateImpl's banner rules by fixing Joda-Time's clock with at and by varying
 * the stored ProfileAccount and the purchase given to updatePurchase. Each flow is read with
 * first(), so every assertion reflects the clock and the stores as they were set just before it.
 * clear empties the account and utilStore's flags before and after each test. reset also returns
 * Joda's clock to system time and cancels the delegate's scope.
 */
package com.torritra.core.premium

import com.torritra.core.billing.BillingService
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.datastore.UtilStoreImpl
import com.torritra.core.model.user.ProfileAccount
import com.torritra.core.premium.delegate.PromoBannerDelegateImpl
import com.torritra.core.premium.delegate.PromoData
import com.torritra.core.premium.delegate.UpgradePackagesDelegateImpl
import com.torritra.core.session.UserSessionViewModelDelegateImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Who sees the premium promo banner, in which sale, and what hiding it does. */
@RunWith(RobolectricTestRunner::class)
class PromoBannerDelegateTest {
    private val app = RuntimeEnvironment.getApplication()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Both stores sit on the application context, so the state that clear empties would otherwise
     * carry over between tests.
     */
    private val profileStore = ProfileStoreImpl(app)
    private val utilStore = UtilStoreImpl(app)
    private val delegate = PromoBannerDelegateImpl(
        scope, utilStore, UserSessionViewModelDelegateImpl(profileStore, scope), UpgradePackagesDelegateImpl(),
    )

    @Before
    fun clear() = runBlocking {
        profileStore.updateProfileAccount(ProfileAccount())
        // The flags hold what hidePromoBanner records; emptying them makes every sale visible
        // again.
        utilStore.saveFlags(emptyMap())
    }

    @After
    fun reset() {
        DateTimeUtils.setCurrentMillisSystem()
        scope.cancel()
        // The scope is cancelled before clear, so the delegate's collectors do not react to the
        // reset.
        clear()
    }

    /**
     * The instant is parsed in the default time zone and fixed for every Joda-Time clock read
     * until reset.
     */
    private fun at(date: String) = DateTimeUtils.setCurrentMillisFixed(DateTime.parse(date).millis)

    @Test
    fun aFreeAccountAlwaysSeesTheBannerAndEachSaleUntilItHidesThatSale() = runBlocking {
        profileStore.updateProfileAccount(ProfileAccount(googleId = "user@example.com"))
        at("2026-06-01T12:00")
        assertTrue(delegate.canShowBanner.first())
        // Outside a sale, there is no sale name and no banner flag, yet canShowBanner stays true
        // for a free account.
        assertEquals(PromoData(false, null), delegate.promoData.first())

        at("2026-11-28T12:00")
        assertEquals(PromoData(true, "black-friday"), delegate.promoData.first())
        delegate.hidePromoBanner()
        // Hiding clears only the flag; the sale name stays.
        assertEquals(PromoData(false, "black-friday"), delegate.promoData.first())
        assertTrue(delegate.canShowBanner.first())

        at("2026-12-30T12:00")
        // Hiding is per sale, so the next sale shows again.
        assertEquals(PromoData(true, "new-year"), delegate.promoData.first())
    }

    @Test
    fun aMonthlySubscriberSeesTheBannerOnlyInASaleAndMayHideIt() = runBlocking {
        profileStore.updateProfileAccount(ProfileAccount(googleId = "user@example.com"))
        delegate.updatePurchase(BillingService.Purchase("premium_1_month", true))
        at("2026-06-01T12:00")
        assertFalse(delegate.canShowBanner.first())

        at("2026-11-28T12:00")
        assertTrue(delegate.canShowBanner.first())
        assertEquals(PromoData(true, "black-friday"), delegate.promoData.first())
        // canShowPromoClose may turn true only after an update, so the test waits up to 10 seconds
        // for a true value.
        assertTrue(withTimeout(10_000) { delegate.canShowPromoClose.first { it } })
        delegate.hidePromoBanner()
        // For a monthly subscriber, hiding takes the banner away completely.
        assertFalse(delegate.canShowBanner.first())
    }

    @Test
    fun aYearlySubscriberAndAnAccountWithoutAGoogleIdSeeNoBanner() = runBlocking {
        at("2026-11-28T12:00")
        // The default ProfileAccount has no googleId.
        assertFalse(delegate.canShowBanner.first())
        assertFalse(delegate.promoData.first().canShowBanner)

        profileStore.updateProfileAccount(ProfileAccount(googleId = "user@example.com"))
        delegate.updatePurchase(BillingService.Purchase("premium_year", true))
        assertFalse(delegate.canShowBanner.first())
        assertFalse(delegate.promoData.first().canShowBanner)
    }
}
