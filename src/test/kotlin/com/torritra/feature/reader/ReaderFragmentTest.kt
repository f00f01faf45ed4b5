/*
 * Drives MainActivity under Robolectric against a BackendServer started at the app's API base URL,
 * and checks the lesson reader from end to end. It covers word highlighting, saved places, page
 * turns that change word statuses, tap paging, stored lesson counts, the next-lesson button, the
 * simplified-version offer and the page controls. Each test builds the activity and navigates the
 * NavHostFragment to a course or lesson. It then polls with waitFor, which runs the main looper
 * until the view models, views or the server's store reach the expected state. Before each test,
 * signIn logs in as the server store's user with Spanish as the profile language, and afterwards
 * stop resets the switches the tests change.
 */
package com.torritra.feature.reader

import android.content.DialogInterface
import android.text.Spanned
import androidx.core.content.edit
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.TorriTraApp
import com.torritra.backend.BackendServer
import com.torritra.core.data.domain.DataResource
import com.torritra.core.datastore.PreferenceStoreImpl
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.onboarding.TooltipStep
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.feature.collections.CollectionAdapter
import com.torritra.feature.collections.CollectionFragment
import feature.reader.tutorial.LessonMoveKnownFragment
import kotlinx.coroutines.runBlocking
import java.time.LocalDate
import com.torritra.core.model.status.WordStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** A lesson read in the running app, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReaderFragmentTest {
    /**
     * The cast throws ClassCastException if the runner's application is not TorriTraApp; the tests
     * use it for strings, colours, resources and the stores.
     */
    private val app = RuntimeEnvironment.getApplication() as TorriTraApp
    /**
     * JUnit 4 creates a new instance for each test method, so each test starts its own server here
     * and stops it in stop(); its store holds the user, lessons, cards and term statuses the tests
     * seed and check.
     */
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @Before
    fun signIn() = runBlocking {
        // The login key comes from the server store's user, so the app's requests are made as that
        // user; language "es" matches the Spanish terms the tests seed and look up.
        ProfileStoreImpl(app).run {
            updateLogin(Login(key = server.store.user.key))
            updateProfile(Profile(language = "es"))
        }
    }

    // The preference store is one for the whole run: the switches set here go back to their defaults.
    @After
    fun stop() {
        server.stop()
        // runBlocking waits until both writes finish, so the next test's activity reads the
        // restored values.
        runBlocking { PreferenceStoreImpl(app).run { setTapToPage(false); setMoveBlueWordsToKnown(true) } }
    }

    /**
     * Polls the condition up to 4000 times: each miss runs pending main-looper work and sleeps 10
     * ms, so coroutines, server replies and posted UI updates can land; after about 40 s of sleep
     * in all, error throws IllegalStateException("Timed out").
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(4000) {
            // The condition is checked before idling, so a condition that is already true returns
            // without running any queued work.
            if (condition()) return
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        error("Timed out")
    }

    @Test
    fun showsALessonOpenedFromItsCoursePageByPageWithItsWordsHighlightedAndKeepsThePlace() {
        // Seeds the statuses the highlight checks need: "ana" known, so it should get no span, and
        // a card for "café", so it takes the card colour rather than the new-word one.
        server.store.setWordStatus("es", "ana", "known")
        server.store.createCard("es", "café", emptyMap())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.courseFragment, bundleOf("courseId" to 10))
        ShadowLooper.idleMainLooper()
        val course = host.childFragmentManager.primaryNavigationFragment as CollectionFragment
        fun rows() = course.contentAdapter.currentList
        // The course list fills asynchronously and may hold other kinds of rows, so the lesson row
        // is found by type, not by a fixed position.
        waitFor { rows().any { it is CollectionAdapter.Item.LessonItem } }
        val first = rows().indexOfFirst { it is CollectionAdapter.Item.LessonItem }
        // RecyclerView binds only rows near the viewport, so the row is scrolled to and laid out
        // first; otherwise findViewHolderForAdapterPosition returns null and the !! throws.
        course.binding.recyclerView.layoutManager!!.scrollToPosition(first)
        ShadowLooper.idleMainLooper()
        course.binding.recyclerView.findViewHolderForAdapterPosition(first)!!.itemView.performClick()
        waitFor { host.childFragmentManager.primaryNavigationFragment is ReaderFragment }
        val fragment = host.childFragmentManager.primaryNavigationFragment as ReaderFragment
        // The resumed ReaderPageFragment is taken as the page on screen; other page fragments can
        // sit in the reader's child manager without being resumed.
        fun page() = fragment.childFragmentManager.fragments.filterIsInstance<ReaderPageFragment>()
            .firstOrNull { it.isResumed }?.tvContent?.text
        waitFor { page()?.isNotEmpty() == true }
        assertEquals("El café", fragment.binding.title.text.toString())
        // The pager has one item per view-model page, so page indexes used below map straight to
        // pager positions.
        assertEquals(fragment.viewModel.pages.value.size, fragment.readerPagerAdapter.itemCount)

        val text = page() as Spanned
        assertEquals("Ana va al café cada mañana.", text.toString().trim())
        // Returns the colour of the first WordHighlightSpan whose covered text equals the word
        // exactly, or null when no span covers it.
        fun highlight(word: String) = text.getSpans(0, text.length, WordHighlightSpan::class.java)
            .firstOrNull { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == word }?.color
        assertEquals(app.getColor(R.color.reader_word_new), highlight("va"))
        assertEquals(app.getColor(R.color.reader_word_card), highlight("café"))
        // The text has "Ana" capitalised while the status was set for "ana", so the test expects
        // the known status to apply regardless of case.
        assertEquals(null, highlight("Ana"))
        // Below the sentence, its translation (the lesson's language has none: the first there is)
        val pageFragment = fragment.childFragmentManager.fragments.filterIsInstance<ReaderPageFragment>().first { it.isResumed }
        waitFor { pageFragment.binding.tvTranslation.text.toString() == "Ana goes to the café every morning." }

        // Moving to index 1, the second page, makes the reader save a place for lesson 101, the
        // lesson behind course 10's first lesson row.
        fragment.binding.pager.currentItem = 1
        waitFor { server.store.state(101).bookmark != null }
        // The expected place is the wordIndex of the first token on page 1, which the server must
        // hold under the bookmark's "wordIndex".
        val firstWordOfPage = fragment.viewModel.pages.value[1].content.tokens.first().wordIndex
        assertEquals(firstWordOfPage, server.store.state(101).bookmark!!["wordIndex"])
    }

    @Test
    fun reopeningALessonShowsThePageOfItsSavedPlace() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        fun reader() = host.childFragmentManager.primaryNavigationFragment as? ReaderFragment
        fun open(): ReaderFragment {
            host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
            // open() returns only once refreshStatus is SUCCESS, so the reader has loaded the
            // lesson before callers read its pager or pages.
            waitFor { reader()?.viewModel?.refreshStatus?.value == DataResource.Status.SUCCESS }
            return reader()!!
        }
        val first = open()
        // The lesson's counters are fetched as it opens
        waitFor { first.viewModel.lessonCounters.value.any { it.id == 101 } }
        val last = first.viewModel.pages.value.lastIndex
        first.binding.pager.currentItem = last
        // Waits until the server holds the last page's first wordIndex before leaving; backing out
        // sooner could reopen the lesson before the place is saved.
        waitFor { server.store.state(101).bookmark?.get("wordIndex") == first.viewModel.pages.value[last].content.tokens.first().wordIndex }
        // Back pops the reader; waiting until no ReaderFragment is primary makes the second open()
        // get a new fragment, not the old one.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { reader() == null }

        // The new reader must restore the pager to the saved page, so its currentItem must equal
        // the last index.
        assertEquals(last, open().binding.pager.currentItem)
    }

    @Test
    fun turningAPageWithTheMoveToKnownSwitchOnMovesItsNewWordsToKnown() {
        runBlocking { PreferenceStoreImpl(app).setMoveBlueWordsToKnown(true) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? ReaderFragment)?.viewModel?.pages?.value?.isNotEmpty() == true }
        val reader = host.childFragmentManager.primaryNavigationFragment as ReaderFragment
        // The MoveToKnown tooltip is marked shown before the page turn, and dealWithWords is
        // awaited so the setting has reached the view model before the pager moves.
        reader.viewModel.tooltipsController.setTooltipShown(TooltipStep.MoveToKnown)
        waitFor { reader.viewModel.dealWithWords.value }

        reader.binding.pager.currentItem = 1
        // "va" and "mañana" are both new words on the first page; waiting on one and then
        // asserting the other expects the same page turn to move both.
        waitFor { server.store.termStatus("es", "va") == "known" }
        assertEquals("known", server.store.termStatus("es", "mañana"))
    }

    @Test
    fun turningAPageWithTheDealWithWordsSettingOpensItsNewWordsWhoseDoneMovesThemToKnown() {
        // This switch is written straight into the shared preferences under "pagingDealWithWords";
        // moving blue words is turned off so the page turn does not mark the words known by
        // itself.
        PreferenceStoreImpl(app).sharedPreferences.edit { putBoolean("pagingDealWithWords", true) }
        runBlocking { PreferenceStoreImpl(app).setMoveBlueWordsToKnown(false) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? ReaderFragment)?.viewModel?.pages?.value?.isNotEmpty() == true }
        val reader = host.childFragmentManager.primaryNavigationFragment as ReaderFragment
        reader.viewModel.tooltipsController.setTooltipShown(TooltipStep.MoveToKnown)
        waitFor { reader.viewModel.lessonWords.value.isNotEmpty() }

        reader.binding.pager.currentItem = 1
        // The sheet is a child of the nav host, not of the reader; only a resumed one is taken, so
        // a sheet that is closing is not picked up.
        fun sheet() = host.childFragmentManager.fragments.filterIsInstance<LessonMoveKnownFragment>().firstOrNull { it.isResumed }
        // Waits until the sheet's view model lists words to complete, so the done click below has
        // words to act on.
        waitFor { sheet()?.lessonMoveKnownViewModel?.wordsToComplete?.value?.isNotEmpty() == true }
        assertEquals(true, "va" in sheet()!!.lessonMoveKnownViewModel.words)
        // Done on the sheet should move its words to known on the server, which is checked for
        // "va".
        sheet()!!.requireView().findViewById<android.view.View>(R.id.doneButton)!!.performClick()
        waitFor { server.store.termStatus("es", "va") == "known" }
    }

    @Test
    fun withTapToPageOnATapAtThePagesRightEdgeTurnsToTheNextPage() {
        runBlocking { PreferenceStoreImpl(app).setTapToPage(true) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
        val reader = { host.childFragmentManager.primaryNavigationFragment as? ReaderFragment }
        fun page() = reader()?.childFragmentManager?.fragments?.filterIsInstance<ReaderPageFragment>()?.firstOrNull { it.isResumed }
        // The width must be non-zero because the tap's x is taken from it, and the reader's event
        // handler must already see tapToPage before the tap is sent.
        waitFor { (page()?.tvContent?.width ?: 0) > 0 && reader()!!.eventHandler().tapToPage }

        val text = page()!!.tvContent
        // width − 1 is the rightmost pixel column of the text view, for example 1079 for a view
        // 1080 px wide; y stays at 1.
        val x = text.width - 1f
        // A down at time 0 and an up at 10 ms on the same point make a short tap; both go through
        // dispatchTouchEvent, so the view's own touch handling sees them.
        text.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, 1f, 0))
        text.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, 1f, 0))
        // A tap at the right edge with tap-to-page on must move the pager from page 0 to page 1.
        waitFor { reader()!!.binding.pager.currentItem == 1 }
    }

    @Test
    fun theLessonOpenedIsStoredAsTakenWithItsNewWordsAndCardsDueCounted() {
        server.store.createCard("es", "café", emptyMap())
        server.store.createCard("es", "mañana", emptyMap())
        // Only café gets a due date before today; mañana keeps the date it was created with.
        server.store.card("es", "café")!!.srsDue = LocalDate.now().minusDays(1)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? ReaderFragment)?.viewModel?.pages?.value?.isNotEmpty() == true }
        val model = (host.childFragmentManager.primaryNavigationFragment as ReaderFragment).viewModel

        // storedLesson is the locally stored lesson; it becomes taken asynchronously after the
        // reader opens, so it is awaited.
        waitFor { model.storedLesson.value?.isTaken == true }
        assertEquals("El café", model.storedLesson.value!!.title)
        // Counts distinct new words: the text of each New token is lowercased into a set, so a
        // word repeated in the lesson or differing only in case counts once.
        val newWords = model.pages.value.flatMap { it.content.tokens }.filter { it.status == WordStatus.New }.map { it.text.lowercase() }.toSet()
        // Both counters fill asynchronously, so they are awaited together; lessonCards is keyed by
        // the two card terms seeded above.
        waitFor { model.newWordsCount.value == newWords.size && model.lessonCards.value.keys == setOf("café", "mañana") }
        // Only café was due before today
        waitFor { model.dueCardsCount.value == 1 }
    }

    @Test
    fun theLastPagesButtonOpensTheCoursesNextLesson() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? ReaderFragment)?.viewModel?.pages?.value?.isNotEmpty() == true }
        val reader = host.childFragmentManager.primaryNavigationFragment as ReaderFragment
        // Jumps straight to the last page, where the action button is expected.
        reader.binding.pager.currentItem = reader.viewModel.pages.value.lastIndex
        // button() looks the button up again on every call: the resumed page whose actionButton
        // isShown, which is true only when the button and all its ancestors are visible and
        // attached.
        fun button() = reader.childFragmentManager.fragments.filterIsInstance<ReaderPageFragment>()
            .firstOrNull { it.isResumed && it.binding.actionButton.isShown }?.binding?.actionButton
        waitFor { button() != null }
        assertEquals("Next lesson", button()!!.text.toString())
        button()!!.performClick()

        // Lesson 102 is expected to follow 101 in its course; the wait ends once the primary
        // reader reports that id.
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? ReaderFragment)?.viewModel?.lessonId == 102 }
        // It opens in place of the lesson read
        assertEquals(false, host.navController.previousBackStackEntry?.destination?.id == R.id.lesson_fragment)
    }

    @Test
    fun aLessonWithASimplifiedVersionOffersItOnceAndContinueOpensIt() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 112))
        // Lesson 112 has a simplified version, so opening it is expected to show an AlertDialog
        // before reading.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.message_simplified_translation), dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        // Continue is the positive button, and it should open lesson 111, the simplified version.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor { (host.childFragmentManager.primaryNavigationFragment as? ReaderFragment)?.viewModel?.lessonId == 111 }
        // The stored flag is what limits the offer to once; getBoolean's default of false makes
        // the assertion fail if the flag was never written.
        assertEquals(true, PreferenceStoreImpl(app).sharedPreferences.getBoolean("shownSimplifiedAiPopup", false))
    }

    @Test
    fun thePagesControlsMarkTheWordTappedLastKnownOrIgnoredOrItsCard() {
        server.store.createCard("es", "café", emptyMap())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
        val reader = { host.childFragmentManager.primaryNavigationFragment as? ReaderFragment }
        fun page() = reader()?.childFragmentManager?.fragments?.filterIsInstance<ReaderPageFragment>()?.firstOrNull { it.isResumed }
        // phraseData holds the page's tokens; tap() needs them to pick a token, so it is awaited
        // first.
        waitFor { page()?.pageViewModel()?.phraseData?.value != null }
        // tap() sets the page view model's selectedToken directly to the first token whose text
        // equals the word, which first() throws on if none matches, and then clicks the chosen
        // control.
        fun tap(word: String, button: (ReaderPageFragment) -> android.view.View) {
            val page = page()!!
            page.pageViewModel().selectedToken = page.pageViewModel().phraseData.value!!.tokens.first { it.text == word }
            button(page).performClick()
        }

        // A word without a card is checked through its term status on the server.
        tap("cada") { it.binding.pageControls.knownButton }
        waitFor { server.store.termStatus("es", "cada") == "known" }
        tap("al") { it.binding.pageControls.ignoreButton }
        waitFor { server.store.termStatus("es", "al") == "ignored" }
        // For a word with a card, the known button is checked on the card itself: its status must
        // become 4.
        tap("café") { it.binding.pageControls.knownButton }
        waitFor { server.store.card("es", "café")!!.status == 4 }
    }
}
