/*
 * Runs MainActivity under Robolectric through the screens that follow a lesson. These are the
 * reader's complete button, the LessonCompleteDealBlueFragment word page, the
 * LessonCompleteFragment stats screen, the all-words and vocabulary pages, and the docked
 * vocabulary panel. Each test starts a BackendServer, signs in with its user's key and a Spanish
 * profile, and resets the stored RatingController. It then reaches a screen through openReader or
 * openComplete and drives its view model or its Compose buttons. Results are checked both in
 * screen state and in the server store: term statuses, cards, lesson state and snapshots. Waits
 * poll with waitFor or click, which idle the main looper between checks, and @After runs the
 * frames still pending before the server stops.
 */
package com.torritra.feature.reader.stats

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import android.os.Looper
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.TorriTraApp
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.datastore.UtilStoreImpl
import com.torritra.core.model.onboarding.RatingController
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.core.token.TokenFragmentArgs
import com.torritra.feature.reader.ReaderFragment
import com.torritra.feature.reader.rating.RatingContentType
import com.torritra.feature.reader.rating.RatingFragment
import com.torritra.feature.reader.vocabulary.LessonVocabularyFragment
import com.torritra.feature.reader.vocabulary.VocabularyType
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The end of a lesson in the running app, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LessonCompleteTest {
    private val app = RuntimeEnvironment.getApplication() as TorriTraApp
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @Before
    fun signIn() = runBlocking {
        ProfileStoreImpl(app).run {
            updateLogin(Login(key = server.store.user.key))
            updateProfile(Profile(language = "es"))
        }
        // The rating counters live on in the process: each test starts before the first lesson.
        UtilStoreImpl(app).updateRatingController(RatingController())
    }

    @After
    fun stop() {
        // The frames that the screens still asked for run now: a frame left pending would hold
        // Compose's frame clock for the next tests of this JVM.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        server.stop()
    }

    private fun waitFor(condition: () -> Boolean) {
        // The loop allows about 40 s: 4000 rounds, each an idle of the main looper and a 10 ms
        // sleep. The condition is tried before each idle, so the loop returns as soon as it holds.
        repeat(4000) {
            if (condition()) return
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        error("Timed out")
    }

    @Test
    fun completingALessonIgnoresTheChosenWordMovesTheOtherNewWordsToKnownAndSendsTheCompletion() {
        // 'ana' is already known before the lesson opens, so the deal page must not list it among
        // the new words.
        server.store.setWordStatus("es", "ana", "known")
        val host = openReader(101)
        val reader = host.childFragmentManager.primaryNavigationFragment as ReaderFragment
        // Setting the pager to the last page is what brings up the complete button. isShown also
        // needs the button's parents to be visible.
        reader.binding.pager.currentItem = reader.viewModel.pages.value.lastIndex
        waitFor { reader.binding.completeLessonButton.isShown }
        reader.binding.completeLessonButton.performClick()

        // The cast uses as? because the reader may still be primary while navigation runs. The
        // list must also be non-empty before any term is read from it.
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? LessonCompleteDealBlueFragment)?.viewModel?.tokenWords?.value?.isNotEmpty() == true }
        val dealBlue = host.childFragmentManager.primaryNavigationFragment as LessonCompleteDealBlueFragment
        // The terms are taken before va is ignored, so words.size still counts va. The later known
        // count expects one fewer.
        val words = dealBlue.viewModel.tokenWords.value!!.map { it.term }
        assertTrue("ana" !in words && "va" in words && "café" in words)
        // Ignoring va must drop it from the page's list, and that is confirmed before navigate
        // leaves the page.
        dealBlue.viewModel.onIgnore(dealBlue.viewModel.tokenWords.value!!.first { it.term == "va" })
        waitFor { dealBlue.viewModel.tokenWords.value!!.none { it.term == "va" } }
        dealBlue.viewModel.navigate()

        // The stats screen must report linkWordsUnknown as 0 after the completion.
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? LessonCompleteFragment)?.viewModel?.statsUiState?.value?.linkWordsUnknown == 0 }
        // Known words: those moved to known since the lesson opened, as the server counts them.
        waitFor { (host.childFragmentManager.primaryNavigationFragment as LessonCompleteFragment).viewModel.statsUiState.value?.linkWordsNew == words.size - 1 }
        // The server store must show lesson 101 as completed, va as ignored, and café as known.
        // café was a new word that was neither ignored nor chosen, so it was moved to known.
        assertTrue(server.store.state(101).completed)
        assertEquals("ignored", server.store.termStatus("es", "va"))
        assertEquals("known", server.store.termStatus("es", "café"))
    }

    @Test
    fun theDealWithWordsPageSavesAWordAsACardOpensAWordsPopupAndCloses() {
        val host = openReader(101)
        // The page is reached directly by its destination id. The reader stays under it on the
        // back stack, so closing the page later returns to lesson_fragment.
        host.navController.navigate(R.id.lessonCompleteDealBlueFragment, bundleOf("lessonId" to 101))
        fun page() = host.childFragmentManager.primaryNavigationFragment as? LessonCompleteDealBlueFragment
        // café must be listed with at least one meaning before onAddMeaning is called on it.
        waitFor { page()?.viewModel?.tokenWords?.value?.firstOrNull { it.term == "café" }?.meanings?.isNotEmpty() == true }
        // Saved with its most popular meaning, the word leaves the page as a card
        page()!!.viewModel.onAddMeaning(page()!!.viewModel.tokenWords.value!!.first { it.term == "café" })
        waitFor { server.store.card("es", "café") != null && page()!!.viewModel.tokenWords.value!!.none { it.term == "café" } }
        // Tapping a word opens the token popup, whose arguments carry the tapped term in
        // popupData.
        page()!!.viewModel.onTokenClicked(page()!!.viewModel.tokenWords.value!!.first { it.term == "va" })
        waitFor { host.navController.currentDestination?.id == R.id.tokenFragment }
        assertEquals("va", TokenFragmentArgs.fromBundle(host.navController.currentBackStackEntry!!.arguments!!).popupData.term)
        host.navController.popBackStack()
        // The page must have a view again after the popup is popped before its closeHandler is
        // used. page() looks the fragment up afresh each time instead of holding it.
        waitFor { page()?.view != null }
        page()!!.viewModel.closeHandler.close()
        // close must land on the lesson destination that openReader put on the back stack.
        waitFor { host.navController.currentDestination?.id == R.id.lesson_fragment }
    }

    @Test
    fun theLessonVocabularyPanelListsTheLessonsNewWordsAndMovesOneToKnown() {
        val host = openReader(101)
        // Shown in a container beside the reader, as ObserveVocabularyPanel shows it on docked layouts
        val panel = LessonVocabularyFragment().apply { arguments = bundleOf("lessonId" to 101, "isDocked" to true) }
        // commitNow attaches the panel at once to android.R.id.content, outside the nav host. The
        // nav back stack stays as openReader left it.
        host.requireActivity().supportFragmentManager.beginTransaction().add(android.R.id.content, panel, "vocabulary").commitNow()
        waitFor { panel.viewModel.cardsResult.value.any { it.term == "va" } }
        // Every entry must start with the "new" status before one of them is changed.
        assertTrue(panel.viewModel.cardsResult.value.all { it.status == "new" })
        panel.viewModel.updateStatus("va", CardStatus.Known.value)
        // The change is checked in the server store, not in the panel's own list.
        waitFor { server.store.termStatus("es", "va") == "known" }
    }

    /** MainActivity with the lesson in the reader, which stores it. */
    private fun openReader(lessonId: Int): NavHostFragment {
        // Each call builds a new MainActivity. The wait is on the reader's pages, not only on the
        // fragment, so callers can read the pages straight away.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to lessonId))
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? ReaderFragment)?.viewModel?.pages?.value?.isNotEmpty() == true }
        return host
    }

    /**
     * Opens LessonCompleteFragment directly for lessonId on a new MainActivity and waits until its
     * view model has the current lesson. It returns both the nav host and the fragment, so tests
     * can navigate as well as read the view model.
     */
    private fun openComplete(lessonId: Int): Pair<NavHostFragment, LessonCompleteFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lessonCompleteFragment, bundleOf("lessonId" to lessonId))
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? LessonCompleteFragment)?.viewModel?.currentLesson?.value != null }
        return host to host.childFragmentManager.primaryNavigationFragment as LessonCompleteFragment
    }

    @Test
    fun theCompleteScreenShowsTheLessonsStatsAndItsNextLessonOpens() {
        val (host, complete) = openComplete(101)
        // The words read in the lesson, as the server counted them from the completion
        waitFor { complete.viewModel.statsUiState.value?.collection == server.store.lessons[101]!!.words.size }
        // The next-lesson tile must carry lesson 102's title from the server store.
        waitFor { (complete.viewModel.nextLessonUiState.value as? NextLessonUiState.Tile)?.item?.title == server.store.lessons[102]!!.data.title }
        assertEquals(102, complete.viewModel.currentLesson.value!!.nextLesson!!.id)
        // The click must open the reader with lessonId 102, which is checked in the arguments of
        // the back stack entry.
        complete.viewModel.onNextLessonClicked()
        waitFor { host.childFragmentManager.primaryNavigationFragment is ReaderFragment }
        assertEquals(102, host.navController.currentBackStackEntry!!.arguments!!.getInt("lessonId"))
        // The lesson counts for the rating popup.
        waitFor { runBlocking { UtilStoreImpl(app).ratingControllerFlow().first().lessonsCompleted } == 1 }
    }

    /** Clicks the complete screen's bottom button with [text]. */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun LessonCompleteFragment.click(text: String) {
        // The first child of the bottom ComposeView is its Compose root. Cast to RootForTest, it
        // gives measureAndLayoutForTest and the semantics tree without a Compose test rule.
        val root = requireView().findViewById<ComposeView>(R.id.bottomView)!!.getChildAt(0) as RootForTest
        // The search lays out first, then looks for a node that has a click action and whose Text
        // list holds exactly text. Merging is on, so a button's child text joins the clickable
        // node. The first match in tree order wins.
        fun button() = root.run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(true) }
            .firstOrNull { node -> SemanticsActions.OnClick in node.config && node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        // The button shows once the screen has composed the state that holds it: frames come with the clock.
        repeat(2500) {
            // The click action is invoked directly, with no touch events. The return ends the
            // search at the first match.
            button()?.let { it.config[SemanticsActions.OnClick].action!!.invoke(); return }
            // Each round advances the looper 16 ms, roughly one frame, so Compose's frame
            // callbacks run. The 2500 rounds bound the wait before error reports the missing
            // button.
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        error("No button $text")
    }

    @Test
    fun theCompleteScreenLikesTheLessonStopsCountingItAndOpensItsWords() {
        // With a single card for café, the cards section should list only that term.
        server.store.createCard("es", "café", emptyMap())
        val (host, complete) = openComplete(101)
        waitFor { (complete.viewModel.cardsUiState.value as? CardsUiState.Content)?.cards?.map { it.term } == listOf("café") }
        // The Like button is found by its string resource, so the test follows whatever the app
        // shows.
        complete.click(app.getString(R.string.lesson_complete_like))
        waitFor { server.store.state(101).roseGiven }
        // Liking must also leave a snapshot of lesson 101 on the server. updateLessonStat(false)
        // must then remove it.
        waitFor { 101 in server.store.lessonSnapshots }
        complete.viewModel.updateLessonStat(false)
        waitFor { 101 !in server.store.lessonSnapshots }
        // The card's term is one of the bottom buttons, and clicking it opens the token popup for
        // café.
        complete.click("café")
        waitFor { host.navController.currentDestination?.id == R.id.tokenFragment }
        assertEquals("café", TokenFragmentArgs.fromBundle(host.navController.currentBackStackEntry!!.arguments!!).popupData.term)
    }

    @Test
    fun leavingTheFirstCompletedLessonForTheHomeAsksForAThumb() {
        // The RatingController reset in signIn makes this the first completed lesson. The home
        // button then stops at the rating screen, with home beneath it.
        val (host, complete) = openComplete(101)
        complete.click(app.getString(R.string.lesson_complete_home))
        waitFor { host.navController.currentDestination?.id == R.id.ratingFragment }
        assertEquals(R.id.homeFragment, host.navController.previousBackStackEntry!!.destination.id)
        waitFor { host.childFragmentManager.fragments.filterIsInstance<RatingFragment>().firstOrNull()?.view != null }
        // The rating fragment is found among all child fragments, not as the primary one, and it
        // must show RatingContentType.Review.
        assertEquals(RatingContentType.Review, host.childFragmentManager.fragments.filterIsInstance<RatingFragment>().first().viewModel.content.value)
    }

    @Test
    fun aNextLessonForSaleLeadsToTheUpgradeScreen() {
        val (host, complete) = openComplete(102)
        // isPremiumLesson must be set before the next-lesson click. With it set, the click must go
        // to upgradeFragment instead of the reader.
        waitFor { complete.viewModel.isPremiumLesson.value }
        complete.viewModel.onNextLessonClicked()
        waitFor { host.navController.currentDestination?.id == R.id.upgradeFragment }
    }

    @Test
    fun theAllWordsPageListsTheLessonsWordsAndChangesTheirStatus() {
        val host = openReader(101)
        host.navController.navigate(R.id.lessonCompleteAllWordsFragment, bundleOf("lessonId" to 101))
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? LessonCompleteAllWordsFragment)?.viewModel?.uiState?.value?.isNotEmpty() == true }
        val page = host.childFragmentManager.primaryNavigationFragment as LessonCompleteAllWordsFragment
        // The "new" filter keeps only new entries, so a word moved to known drops out of the
        // filtered list.
        page.viewModel.updateFilter("new")
        waitFor { page.viewModel.uiState.value.all { it.status == "new" } }
        page.viewModel.onStatusChanged(page.viewModel.uiState.value.first { it.term == "va" }, "known")
        waitFor { page.viewModel.uiState.value.none { it.term == "va" } }
        // The change reaches the server when it is saved
        page.viewModel.onSaveEntries()
        waitFor { server.store.termStatus("es", "va") == "known" }
        // Meanings show beside the words
        page.viewModel.setShowTranslation(true)
        waitFor { page.viewModel.uiState.value.firstOrNull { it.term == "café" }?.meanings?.firstOrNull()?.text == "coffee" }
        // onKnowAllWords must empty the filtered list and leave café known on the server.
        page.viewModel.onKnowAllWords()
        waitFor { page.viewModel.uiState.value.isEmpty() }
        assertEquals("known", server.store.termStatus("es", "café"))
        // Statuses that can't be saved are told
        page.viewModel.updateFilter(null)
        waitFor { page.viewModel.uiState.value.isNotEmpty() }
        page.viewModel.onStatusChanged(page.viewModel.uiState.value.first(), "ignored")
        // With the server stopped, the save fails, and the generic error text must appear in a
        // snackbar in the activity's window.
        server.stop()
        page.viewModel.onSaveEntries()
        waitFor { page.requireActivity().window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text == app.getString(R.string.error_generic) }
    }

    @Test
    fun theVocabularyPageListsTheLessonsNewWordsAndCardsAndChangesTheirStatus() {
        server.store.createCard("es", "café", emptyMap())
        // openComplete runs first, and the vocabulary page is then pushed on top for the same
        // lesson.
        val (host, _) = openComplete(101)
        host.navController.navigate(R.id.lessonCompleteVocabularyFragment, bundleOf("lessonId" to 101))
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? LessonCompleteVocabularyFragment)?.viewModel?.entries?.value?.any { it.term == "va" } == true }
        val page = host.childFragmentManager.primaryNavigationFragment as LessonCompleteVocabularyFragment
        assertTrue(page.viewModel.entries.value.all { it.status == "new" })
        // onMoveClicked must both drop va from the list of new words and set it to known on the
        // server.
        page.viewModel.onMoveClicked("va", "known")
        waitFor { page.viewModel.entries.value.none { it.term == "va" } && server.store.termStatus("es", "va") == "known" }

        // Switching vocabularyType to Cards changes the entries to the saved cards, which here is
        // only café.
        page.viewModel.vocabularyType.value = VocabularyType.Cards
        waitFor { page.viewModel.entries.value.map { it.term } == listOf("café") }
        // The card's meaning is its most popular one on the server
        waitFor { page.viewModel.entries.value.first().meanings.firstOrNull()?.text == "coffee" }
        // The new status must reach the server's copy of the card.
        page.viewModel.onStatusUpdated("café", CardStatus.Ignored.value)
        waitFor { server.store.card("es", "café")!!.status == CardStatus.Ignored.value }
    }
}
