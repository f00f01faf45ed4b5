/*
 * Drives the upgrade screen and the word limit through MainActivity against a BackendServer. The
 * tests cover the package list with a purchase that ends in an error, the contrast of the title,
 * and a reader word tap. That tap makes a card while under the free limit and opens
 * UpgradeGoPremiumFragment once past it. waitFor polls the main looper every 20 ms for up to 40
 * seconds but does not fail by itself, so the assertion after it reports a timeout. stop resets
 * the stored account, so a later test does not start with this one's limits.
 */
package com.torritra.core.premium

import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.analytics.data.LqAnalyticsValues.UpgradePopupSource
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.user.ProfileAccount
import com.torritra.core.token.TokenFragment
import com.torritra.feature.reader.ReaderFragment
import com.torritra.feature.reader.ReaderPageFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import com.torritra.feature.token.R as TokenR

/** The upgrade screen as MainActivity opens it for a premium-only action, behind the billing stand-in. */
@RunWith(RobolectricTestRunner::class)
class UpgradeFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @After
    fun stop() {
        server.stop()
        runBlocking { ProfileStoreImpl(app).updateProfileAccount(ProfileAccount()) }
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 40_000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun listsThePackagesAndAPurchaseEndsUnpaid() {
        runBlocking { ProfileStoreImpl(app).updateLogin(Login(key = server.store.user.key)) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(
            R.id.upgradeFragment,
            bundleOf("attemptedPriorActionBeforePremium" to UpgradePopupSource.BlueWordClick.value),
        )
        ShadowLooper.idleMainLooper()
        val fragment = host.childFragmentManager.fragments.last() as UpgradeFragment
        val view = fragment.requireView()
        assertEquals(
            app.getString(R.string.screen_upgrade_begin_subscription),
            view.requireViewById<TextView>(R.id.tv_premium_features).text.toString(),
        )

        val viewModel = ViewModelProvider(fragment)[UpgradeViewModel::class.java]
        // The packages load asynchronously, so the list is awaited before its order is checked.
        waitFor { viewModel.packages.value.isNotEmpty() }
        assertEquals(listOf("premium_1_month", "premium_6_month", "premium_year"), viewModel.packages.value.map { it.productId })

        viewModel.purchase("premium_year")
        waitFor { viewModel.errorMessageRes.value != null }
        // The purchase does not complete, and the view model reports it with
        // subscribe_error_purchase_failed.
        assertEquals(R.string.subscribe_error_purchase_failed, viewModel.errorMessageRes.value)
        // Unpaid: no success dialog closes the screen, and its content stays.
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.scroll_view).visibility)
        assertEquals(fragment, host.childFragmentManager.fragments.last())
    }

    @Test
    fun theTitleStandsOutFromItsBackground() {
        runBlocking { ProfileStoreImpl(app).updateLogin(Login(key = server.store.user.key)) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.upgradeFragment, bundleOf("attemptedPriorActionBeforePremium" to "Free trial"))
        ShadowLooper.idleMainLooper()
        val title = host.childFragmentManager.fragments.last().requireView().requireViewById<TextView>(R.id.tv_premium_features)
        val background = (title.background as ColorDrawable).color
        // single fails unless the title holds exactly one ForegroundColorSpan.
        val getMore = (title.text as Spanned).getSpans(0, title.text.length, ForegroundColorSpan::class.java).single()
        // "Get more" and the rest of the title are both readable on the title's background.
        for (color in listOf(getMore.foregroundColor, title.currentTextColor)) {
            // 3.0 is the WCAG minimum contrast ratio for large text.
            assertTrue(ColorUtils.calculateContrast(color, background) >= 3.0)
        }
    }

    @Test
    fun aTappedWordBecomesACardUnderTheFreeLimitAndPastItLeadsToTheUpgradeScreen() {
        // The stand-in's free user may save 20 words, and has 19.
        repeat(19) { server.store.createCard("es", "palabra$it", emptyMap()) }
        val profiles = ProfileStoreImpl(app)
        runBlocking {
            profiles.updateLogin(Login(key = server.store.user.key))
            profiles.updateProfile(Profile(language = "es"))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
        waitFor { host.childFragmentManager.primaryNavigationFragment is ReaderFragment }
        val reader = host.childFragmentManager.primaryNavigationFragment as ReaderFragment
        // Looked up again on every call, because pages can be recreated; null while no page is
        // resumed.
        fun page() = reader.childFragmentManager.fragments.filterIsInstance<ReaderPageFragment>().firstOrNull { it.isResumed }
        fun account() = runBlocking { profiles.observeProfileAccount().first() }
        fun tap(text: String) {
            waitFor { page()?.tvContent?.layout != null && page()!!.tvContent.text.isNotEmpty() }
            // tokenRect gives the token's box in the text layout, taken from the first page's
            // tokens; adding the total padding moves it into the view's coordinates.
            val rect = page()!!.tokenRect(reader.viewModel.pages.value[0].content.tokens.first { it.text == text }, false)
            val x = page()!!.tvContent.totalPaddingLeft + rect.exactCenterX()
            val y = page()!!.tvContent.totalPaddingTop + rect.exactCenterY()
            val time = SystemClock.uptimeMillis()
            // A DOWN and an UP at the same point 50 ms apart make a tap.
            page()!!.tvContent.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
            page()!!.tvContent.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        }
        // The account loads asynchronously, so the limit of 20 is awaited before reading the 19
        // used.
        waitFor { account().wordsLimit == 20 }
        assertEquals(19, account().wordsUsed)

        // Under the limit, the word's popup opens and makes its card, the twentieth.
        tap("mañana")
        // The popup's status row shows once the word's meanings came.
        fun familiar() = (host.childFragmentManager.primaryNavigationFragment as? TokenFragment)?.view
            ?.findViewById<View>(TokenR.id.statusView)?.findViewWithTag<View>(CardStatus.Familiar.value)
        waitFor { familiar() != null }
        // Marking the word Familiar is what creates its card.
        familiar()!!.performClick()
        // 19 saved words plus this card make 20, which is the limit.
        waitFor { server.store.card("es", "mañana") != null && account().wordsUsed == 20 }
        // Closes the word's popup before the next tap.
        host.navController.popBackStack()

        // Past it, the next word tells why and leads to the upgrade screen.
        tap("cada")
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? UpgradeGoPremiumFragment)?.view != null }
        val popup = host.childFragmentManager.primaryNavigationFragment!!.requireView()
        assertEquals(app.getString(R.string.upgrade_message_word_limit_db), popup.requireViewById<TextView>(R.id.message_text).text.toString())
        // Past the limit, no card is created for the second word.
        assertNull(server.store.card("es", "cada"))
        popup.requireViewById<View>(R.id.upgrade_button).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.upgradeFragment, host.navController.currentDestination?.id)
    }
}
