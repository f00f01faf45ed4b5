/*
 * Runs MainActivity under Robolectric on lesson 101 to check the reader's onboarding. It covers
 * the move-known tutorial shown after the first page turn, the congratulation after the first
 * card, and the tooltips shown in popup windows. Each test starts a BackendServer and signs in
 * with its user's key and a Spanish profile, then opens the reader and waits for it. Tests act
 * through the reader's view model (selectPage, goToPage, tooltipsController) and through real
 * clicks and touch events. Results are checked on screen, in the server store and in the profile
 * store. Where the app waits on a delay, looper time is moved forward with idleFor.
 */
package com.torritra.feature.reader.tutorial

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.TorriTraApp
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.premium.UpgradeGoPremiumFragment
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.onboarding.TooltipStep
import com.torritra.core.token.TokenFragment
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.feature.reader.ReaderFragment
import com.torritra.feature.reader.ReaderPageFragment
import feature.reader.tutorial.LessonMoveKnownFragment
import java.time.Duration
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import com.torritra.feature.token.R as TokenR

/** The reader's tutorials in the running app, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LessonTutorialsTest {
    private val app = RuntimeEnvironment.getApplication() as TorriTraApp
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @Before
    fun signIn() = runBlocking {
        ProfileStoreImpl(app).run {
            updateLogin(Login(key = server.store.user.key))
            updateProfile(Profile(language = "es"))
        }
    }

    @After
    fun stop() = server.stop()

    private fun waitFor(condition: () -> Boolean) {
        // The loop allows about 40 s: the condition is tried before each looper idle and 10 ms
        // sleep, over 4000 rounds.
        repeat(4000) {
            if (condition()) return
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        error("Timed out")
    }

    /** Opens lesson 101 and turns its first page, which shows the move-known tutorial. */
    private fun openMoveKnownTutorial(): Pair<ReaderFragment, () -> LessonMoveKnownFragment?> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? ReaderFragment)?.viewModel?.pages?.value?.isNotEmpty() == true }
        val reader = host.childFragmentManager.primaryNavigationFragment as ReaderFragment
        // This is a lambda, not a value, because the tutorial fragment is added and removed later.
        // Each call looks it up again by its class-name tag.
        val tutorial = { reader.childFragmentManager.findFragmentByTag(LessonMoveKnownFragment::class.java.name) as LessonMoveKnownFragment? }
        // The page turned, as the pager's page change hands it on
        reader.viewModel.selectPage(1, true)
        // The wait ends once the list has bound its first row, so callers can read and click rows
        // straight away.
        waitFor { tutorial()?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.findViewHolderForAdapterPosition(0) != null }
        return reader to tutorial
    }

    @Test
    fun theFirstPageTurnedFromNewWordsShowsTheMoveKnownTutorialWithThemOnce() {
        val (reader, tutorial) = openMoveKnownTutorial()
        // Only the first page's New tokens count, lowercased with Locale.ROOT and de-duplicated,
        // so each word gives one row. For example, "Café" and "café" give one row, not two.
        val newWords = reader.viewModel.pages.value[0].content.tokens.filter { it.status == WordStatus.New }
            .map { it.text.lowercase(Locale.ROOT) }.distinct()
        val list = tutorial()!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        assertEquals(newWords.size, list.adapter!!.itemCount)
        // A word's meaning is the server's translation of it, asked for after half a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { tutorial()!!.lessonMoveKnownViewModel.tokens.value.first { it.term == "café" }.meanings.first().text == "coffee" }
        // The tutorial's button must dismiss it, after which the tag lookup finds nothing.
        tutorial()!!.requireView().findViewById<Button>(R.id.button)!!.performClick()
        waitFor { tutorial() == null }

        // It doesn't show again on the next page turned
        reader.viewModel.selectPage(2, true)
        // There is nothing to wait for here. Twenty idle rounds give the reader time to show the
        // tutorial, if it would, before its absence is asserted.
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        assertNull(tutorial())
    }

    @Test
    fun aWordTappedInTheMoveKnownTutorialBecomesACardUnderTheFreeLimitAndPastItLeadsToTheUpgradeScreen() {
        // The stand-in's free user may save 20 words, and has 19.
        repeat(19) { server.store.createCard("es", "palabra$it", emptyMap()) }
        // The account is read again on every call, so the counts follow the profile store as it
        // updates.
        fun account() = runBlocking { ProfileStoreImpl(app).observeProfileAccount().first() }
        val (reader, tutorial) = openMoveKnownTutorial()
        // Limit and use must have loaded before any tap, so the first tap is the one that reaches
        // the limit.
        waitFor { account().wordsLimit == 20 && account().wordsUsed == 19 }
        // The words' meanings come after half a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { tutorial()!!.lessonMoveKnownViewModel.tokens.value.filter { it.term in setOf("café", "mañana") }.all { it.meanings.isNotEmpty() } }
        fun tap(term: String) = waitFor {
            val list = tutorial()?.view?.findViewById<RecyclerView>(R.id.recyclerView)
            // Measuring and then laying out at 1080 by 4000 makes the RecyclerView create its
            // child rows without a real screen. The rows are then matched by their term text.
            list?.measure(0, 0)
            list?.layout(0, 0, 1080, 4000)
            val row = list?.let { (0 until it.childCount).map(it::getChildAt) }?.firstOrNull { it.findViewById<TextView>(R.id.term)?.text == term }
            // performClick returns a Boolean, so the check is true once a row has been found and
            // clicked. Until then, waitFor tries again.
            row?.performClick() != null
        }

        // Under the limit, the word becomes a card, the twentieth.
        tap("café")
        // Both café's card and a wordsUsed of 20 must be seen before the next tap.
        waitFor { server.store.card("es", "café") != null && account().wordsUsed == 20 }
        // Past it, the next word leads to the upgrade screen, and stays without a card.
        tap("mañana")
        // The upgrade screen is looked for in the reader's parent manager, which is where the nav
        // host places its screens.
        waitFor { reader.parentFragmentManager.primaryNavigationFragment is UpgradeGoPremiumFragment }
        assertNull(server.store.card("es", "mañana"))
    }

    @Test
    fun aTapOnTheMoveKnownTutorialClosesIt() {
        val (_, tutorial) = openMoveKnownTutorial()
        tutorial()!!.requireView().findViewById<View>(R.id.rootLayout)!!.performClick()
        waitFor { tutorial() == null }
    }

    @Test
    fun theFirstCardMadeInTheReaderShowsTheCongratulationOnce() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
        waitFor { host.childFragmentManager.primaryNavigationFragment is ReaderFragment }
        val reader = host.childFragmentManager.primaryNavigationFragment as ReaderFragment
        // Only the resumed page is the one on screen; other pager pages may exist without being
        // resumed.
        fun page() = reader.childFragmentManager.fragments.filterIsInstance<ReaderPageFragment>().firstOrNull { it.isResumed }
        fun congrats() = reader.childFragmentManager.findFragmentByTag(LessonFirstTorriTraCongratsFragment::class.java.name) as LessonFirstTorriTraCongratsFragment?
        // The word tapped on the page opens its popup, where Familiar gives it a card with its first meaning
        fun makeCard(text: String) {
            // The TextView needs a layout and text before tokenRect can place a word.
            waitFor { page()?.tvContent?.layout != null && page()!!.tvContent.text.isNotEmpty() }
            val word = reader.viewModel.pages.value[0].content.tokens.first { it.text == text }
            val rect = page()!!.tokenRect(word, false)
            // tokenRect gives the word's place inside the text layout. Adding the total padding
            // moves the rect's centre into the view's own touch coordinates.
            val x = page()!!.tvContent.totalPaddingLeft + rect.exactCenterX()
            val y = page()!!.tvContent.totalPaddingTop + rect.exactCenterY()
            val time = SystemClock.uptimeMillis()
            // A DOWN and an UP 50 ms later at the same point make a tap on the word.
            page()!!.tvContent.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
            page()!!.tvContent.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
            waitFor { (host.childFragmentManager.primaryNavigationFragment as? TokenFragment)?.view != null }
            val popup = host.childFragmentManager.primaryNavigationFragment as TokenFragment
            // The Familiar option is found by its tag inside the popup's statusView, through the
            // token module's R.
            popup.requireView().findViewById<View>(TokenR.id.statusView)!!.findViewWithTag<View>(CardStatus.Familiar.value)!!.performClick()
            // The page's token turning Card confirms the card is saved before the popup is popped.
            waitFor { reader.viewModel.pages.value[0].content.tokens.first { it.text == text }.status == WordStatus.Card }
            host.navController.popBackStack()
        }

        makeCard("mañana")
        waitFor { congrats()?.view != null }
        congrats()!!.requireView().findViewById<Button>(R.id.nextButton)!!.performClick()
        waitFor { congrats() == null }

        // A second card doesn't bring it again
        makeCard("café")
        // About a second of idle rounds gives the congratulation a chance to appear before its
        // absence is asserted.
        repeat(100) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        assertNull(congrats())
    }

    @Test
    fun theTooltipsShowOneAtATimeEachSeenOnceShownAndOneWaitingWhenItsPageIsLeftShowsOnTheNextPage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
        waitFor { host.childFragmentManager.primaryNavigationFragment is ReaderFragment }
        val reader = host.childFragmentManager.primaryNavigationFragment as ReaderFragment
        // MoveToKnown is marked shown first, so that step doesn't take the first tooltip.
        reader.viewModel.tooltipsController.setTooltipShown(TooltipStep.MoveToKnown)
        // Gives the text of the latest popup window while it is showing, or null otherwise. Its
        // content view is read as a TextView.
        fun tooltip() = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }?.let { (it.contentView as TextView).text.toString() }
        // The steps are asked a few hundred milliseconds apart: the page's blue word first, then the sentence's audio and others
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); tooltip() != null }
        // Two more seconds show that the first tooltip stays and that the audio step is still not
        // seen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(app.getString(R.string.tooltip_tap_blue_word), tooltip())
        assertFalse(reader.viewModel.hasSeen(TooltipStep.SentenceModeAudio))

        // The page left, the tooltip showing closes, and the next waiting shows on the page shown, seen then, and stays
        reader.binding.pager.currentItem = 1
        waitFor { tooltip() == app.getString(R.string.tooltip_sentence_mode_audio) }
        assertTrue(reader.viewModel.hasSeen(TooltipStep.SentenceModeAudio))
        // Two more seconds after the audio tooltip appears show that it stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(app.getString(R.string.tooltip_sentence_mode_audio), tooltip())
    }

    @Test
    fun aStepWaitingForAPageShownAgainShowsOnceThePageIsOnScreenAndStays() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
        waitFor { host.childFragmentManager.primaryNavigationFragment is ReaderFragment }
        val reader = host.childFragmentManager.primaryNavigationFragment as ReaderFragment
        reader.viewModel.tooltipsController.setTooltipShown(TooltipStep.MoveToKnown)
        fun tooltip() = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }?.let { (it.contentView as TextView).text.toString() }
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); tooltip() != null }
        // Pages turned with the tooltips open, each showing the step first in the queue, until the swipe step waits next (the
        // steps queue in the order asked, which the lesson's loading and the turns set), then back a page by a tap on its left edge
        fun queued() = reader.viewModel.tooltipQueue.value.map { it.tooltipData.step }
        var page = 0
        // Turns forward one page at a time, waiting on each for a tooltip and for
        // SwipePageHighlight to be queued. The loop ends once that step heads the queue, with page
        // holding the index of the last page turned to.
        do {
            reader.binding.pager.currentItem = ++page
            waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); tooltip() != null && TooltipStep.SwipePageHighlight in queued() }
        } while (queued().first() != TooltipStep.SwipePageHighlight)
        // The popup showing on that last page is kept, so the test can check that it closes once
        // the page is left.
        val lastPageTooltip = shadowOf(app).latestPopupWindow!!
        // Going back leaves the page whose tooltip is showing: that popup must close and the swipe
        // tooltip must show on the page returned to.
        reader.viewModel.goToPage(page - 1, animate = true)
        waitFor { tooltip() == app.getString(R.string.tooltip_swipe_page) }
        assertFalse(lastPageTooltip.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(app.getString(R.string.tooltip_swipe_page), tooltip())
        assertTrue(reader.viewModel.hasSeen(TooltipStep.SwipePageHighlight))
    }
}
