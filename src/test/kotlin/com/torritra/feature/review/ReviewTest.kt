/*
 * Runs MainActivity under Robolectric through review sessions and their settings. It covers
 * starting a session from the vocabulary tab, answering flashcards, the matching, unscramble and
 * speaking activities, the settings list and its sheets, links into the review, and a lesson's
 * listening practice. Each test starts a BackendServer. signIn stores a profile, gives the server
 * three Spanish cards at status 2, and sets the review store to two cards a session with
 * flashcards on and the other activities it names off. Tests then drive views and view models and
 * check the server store and ReviewStoreImpl, whose flows are read with runBlocking.
 */
package com.torritra.feature.review

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.datastore.ReviewStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.feature.settings.review.ReviewSettingsFragment
import com.torritra.feature.settings.review.ReviewSettingsViewModel
import com.torritra.feature.settings.SettingsItem
import com.torritra.feature.settings.ViewKeys
import com.torritra.feature.reader.ReaderFragment
import com.torritra.feature.reader.settings.LessonReviewMenuFragment
import com.torritra.feature.review.activities.ReviewActivityResultFragment
import com.torritra.feature.review.activities.ReviewActivitySpeakingFragment
import com.torritra.feature.review.activities.ReviewActivitySpeakingViewModel
import com.torritra.feature.review.views.speaking.MatchTextView
import com.torritra.core.navigation.Destination
import com.torritra.core.navigation.NavGraphController
import com.torritra.core.navigation.NavTarget
import com.torritra.core.token.ViewLearnProgress
import androidx.lifecycle.ViewModelProvider
import org.robolectric.shadows.ShadowDialog
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import com.torritra.feature.review.views.unscramble.SentenceBuilderView
import java.time.Duration
import android.os.Bundle
import androidx.core.os.bundleOf
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.widget.EditText
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A review session started from the vocabulary tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReviewTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(app.getString(R.string.api_base_url))
    /**
     * The server's store, which the tests seed and read back.
     */
    private val store = server.store
    /**
     * Written in signIn and by tests before the activity is built, then read back to check what
     * the settings screens saved.
     */
    private val reviewStore = ReviewStoreImpl(app)

    @Before
    fun signIn(): Unit = runBlocking {
        val profiles = ProfileStoreImpl(app)
        profiles.updateLogin(Login(key = store.user.key))
        profiles.updateProfile(Profile(id = 1, username = "reader", language = "es"))
        // Each card createCard returns is passed to setCardStatus, so all three cards start at
        // status 2.
        for (term in listOf("casa", "perro", "gato")) store.setCardStatus(store.createCard("es", term, emptyMap()), 2)
        // Two cards a session, against three cards on the server, so a session takes only part of
        // them.
        reviewStore.setCardsPerSession(2)
        // Flashcards on and the activities named below off. Any activity not set here keeps
        // whatever the store already holds.
        reviewStore.setFlashcardActive(true)
        reviewStore.setFlashCardReverseActive(false)
        reviewStore.setMatchingActive(false)
        reviewStore.setUnscrambleActive(false)
        reviewStore.setSpeakingActive(false)
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Each round idles first and then checks, for up to 1200 rounds of 25 ms, about 30 s. The
        // final assertTrue fails with "timed out" if the condition still fails.
        repeat(1200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        assertTrue("timed out", condition())
    }

    /** Opens the vocabulary tab and taps its review button; gives the screen on top. */
    private fun startReview(): () -> Fragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the tab item navigates through the bottom navigation. Idling lets the tab's
        // fragment be created before its button is looked up.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.vocabularyFragment
        shadowOf(Looper.getMainLooper()).idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<Button>(R.id.button)!!.performClick()
        // This is a lambda rather than the fragment, so each call reads whatever screen is on top
        // at that moment.
        return { host.childFragmentManager.primaryNavigationFragment!! }
    }

    /**
     * A missing view or id throws, through requireView and !!.
     */
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id)!!.text.toString()

    private fun Fragment.click(id: Int) {
        requireView().findViewById<Button>(id)!!.performClick()
        // Idling after the click lets the UI updates it posted run before the next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun reviewStartsFromTheVocabularyTabWithTheSettingsCountOfCards() {
        val top = startReview()
        waitFor { top() is ReviewFragment && top().text(R.id.frontText).isNotEmpty() }
        val review = top() as ReviewFragment
        assertTrue(review.text(R.id.frontText) in setOf("casa", "perro", "gato"))
        // The session has two cards, from the cards per session that signIn set.
        assertEquals(2, review.viewModel.cards.value.size)
    }

    @Test
    fun answersMoveTheCardsStatusOnTheServerAndTheSessionEndsWithItsResults() {
        val top = startReview()
        waitFor { top() is ReviewFragment && top().text(R.id.frontText).isNotEmpty() }
        val review = top() as ReviewFragment
        val first = review.text(R.id.frontText)
        // The answer is shown, then the second choice is picked, and the server must move this
        // card from 2 to 3.
        review.click(R.id.answerButton)
        review.click(R.id.secondChoice)
        waitFor { store.card("es", first)!!.status == 3 }

        val second = review.text(R.id.frontText)
        review.click(R.id.answerButton)
        // The first choice must move the second card from 2 to 1.
        review.click(R.id.firstChoice)
        waitFor { store.card("es", second)!!.status == 1 }

        // With both cards answered, the session's child nav host shows the results. The list there
        // must reach four items before its first item is compared.
        waitFor { review.childFragmentManager.findFragmentById(R.id.navHostFragment)?.view != null }
        val results = review.childFragmentManager.findFragmentById(R.id.navHostFragment)!!
        val list = results.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        waitFor { (list.adapter as ReviewSessionCompleteAdapter).currentList.size == 4 }
        val items = (list.adapter as ReviewSessionCompleteAdapter).currentList
        assertEquals(ReviewSessionCompleteAdapter.AdapterItem.Header(1, 2), items.first())
    }

    /** Opens the review settings from the session: the activities' switches, a row for each one's settings, the cards per session. */
    private fun openReviewSettings(top: () -> Fragment) {
        waitFor { top() is ReviewFragment && top().text(R.id.frontText).isNotEmpty() }
        top().click(R.id.settingsButton)
        // Waiting on the full item count makes sure the list has loaded before row() lays it out.
        waitFor { (top() as? ReviewSettingsFragment)?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 17 }
    }

    /** The settings list's row of [title] (the last of that title when [last]), laid out. */
    private fun Fragment.row(title: String, last: Boolean = false): View {
        val list = requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        // Measuring and a 1080 by 6000 layout make the RecyclerView create its rows, so they can
        // be found by their titleText.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 6000)
        // Every laid-out child must have a titleText, or !! throws. first and last throw if no row
        // has the title.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.titleText)!!.text == title }
        return if (last) rows.last() else rows.first()
    }

    /** Opens the flashcards' settings from the activities' list; gives the settings screen on top once it shows them. */
    private fun openFlashcardSettings(top: () -> Fragment): ReviewSettingsFragment {
        openReviewSettings(top)
        // last = true picks the final Flashcards row when that title appears on more than one row.
        top().row("Flashcards", last = true).performClick()
        // The list grows past 10 items once it shows the flashcards' own settings.
        waitFor { top().requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount?.let { it > 10 } == true }
        return top() as ReviewSettingsFragment
    }

    @Test
    fun aFlashcardSideIsSavedAndSentForItsMode() {
        val settings = openFlashcardSettings(startReview())
        // Tapping the Term switch must turn the front-term setting off in the store. The server's
        // profile must then hold false under settings, flashcards, flashcardFrontTermActive.
        settings.row("Term").findViewById<CompoundButton>(R.id.switchView)!!.performClick()
        waitFor { !runBlocking { reviewStore.isFlashCardFrontTermActive().first() } }
        waitFor { ((store.profile["settings"] as? Map<*, *>)?.get("flashcards") as? Map<*, *>)?.get("flashcardFrontTermActive") == false }
    }

    @Test
    fun theLastActivityThatRunsIsNotTurnedOff() {
        // Cloze, dictation and multiple choice are turned off as well, on top of what signIn turns
        // off.
        runBlocking { listOf(reviewStore::setClozeActive, reviewStore::setDictationActive, reviewStore::setMultipleChoiceActive).forEach { it(false) } }
        val top = startReview()
        openReviewSettings(top)
        // The toggles are read from the view model scoped to the settings fragment.
        val model = ViewModelProvider(top())[ReviewSettingsViewModel::class.java]
        // Reads a toggle's isChecked from the view model's settings items, found by its ViewKeys
        // key.
        fun on(key: ViewKeys) = model.settings.value.filterIsInstance<SettingsItem.Toggle>().first { it.key == key }.isChecked
        fun switch(title: String) = top().row(title).findViewById<CompoundButton>(R.id.switchView)!!
        // Multiple choice is turned on and then flashcards off, which leaves multiple choice as
        // the only activity on.
        switch("Multiple choice").performClick()
        waitFor { on(ViewKeys.MultipleChoice) }
        switch("Flashcards").performClick()
        waitFor { !on(ViewKeys.Flashcards) }
        // Multiple choice alone runs now: turning it off is refused, kept nowhere, and its switch is drawn on again.
        switch("Multiple choice").performClick()
        waitFor { switch("Multiple choice").isChecked }
        assertTrue(on(ViewKeys.MultipleChoice) && runBlocking { reviewStore.isMultiChoiceActive().first() })
    }

    @Test
    fun anActivitysSettingsAreResetOnceConfirmed() {
        // Front term is set off first, so the reset has something to change back.
        runBlocking { reviewStore.setFlashCardFrontTerm(false) }
        val settings = openFlashcardSettings(startReview())
        settings.row("Reset these settings").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The positive button of the confirm dialog accepts the reset.
        ShadowDialog.getLatestDialog().let { it as AlertDialog }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the reset, the front-term setting must read true again.
        waitFor { runBlocking { reviewStore.isFlashCardFrontTermActive().first() } }
    }

    @Test
    fun reviewSettingsTurnAnActivityOnForTheNextSession() {
        val top = startReview()
        openReviewSettings(top)
        top().row("Reverse flashcards").findViewById<CompoundButton>(R.id.switchView)!!.performClick()
        waitFor { runBlocking { reviewStore.isFlashCardReverseActive().first() } }

        // Popping reviewFragment inclusive returns to the vocabulary tab, whose button starts a
        // new session.
        top().findNavController().popBackStack(R.id.reviewFragment, true)
        shadowOf(Looper.getMainLooper()).idle()
        top().requireView().findViewById<Button>(R.id.button)!!.performClick()
        waitFor { top() is ReviewFragment && (top() as ReviewFragment).viewModel.cards.value.isNotEmpty() }
        val modes = (top() as ReviewFragment).viewModel.cards.value.map { it.mode }
        // Two cards in each of two modes: flashcards first, then reverse flashcards, four entries
        // in all.
        assertEquals(listOf(ReviewMode.Flashcards, ReviewMode.Flashcards, ReviewMode.ReverseFlashcards, ReviewMode.ReverseFlashcards), modes)
    }

    @Test
    fun theSessionGoesOnAfterItsSettings() {
        val top = startReview()
        openReviewSettings(top)
        // Back from the settings must resume the same session. Answering then shows the result
        // page with the card's front term.
        top().requireActivity().onBackPressedDispatcher.onBackPressed()
        waitFor { top() is ReviewFragment && top().text(R.id.frontText).isNotEmpty() }
        val review = top() as ReviewFragment
        val term = review.text(R.id.frontText)
        review.click(R.id.answerButton)
        waitFor { (review.childFragmentManager.findFragmentById(R.id.navHostFragment) as? ReviewActivityResultFragment)?.view?.findViewById<TextView>(R.id.textView)?.text?.toString() == term }
    }

    @Test
    fun matchingTurnedOnRunsAsAnActivityAndItsAnswerMovesTheCardsStatus(): Unit = runBlocking {
        val meanings = mapOf("casa" to "house", "perro" to "dog", "gato" to "cat")
        // Each card gets an English hint with its meaning. The board's cards are later paired by
        // these texts.
        meanings.forEach { (term, meaning) -> store.updateCard(store.card("es", term)!!, mapOf("hints" to listOf(mapOf("locale" to "en", "text" to meaning)))) }
        reviewStore.setFlashcardActive(false)
        reviewStore.setMatchingActive(true)
        val top = startReview()
        // The wait ends once the board's first card shows text, so the board has been filled from
        // the session.
        waitFor { (top() as? ReviewFragment)?.childFragmentManager?.findFragmentById(R.id.navHostFragment)?.view?.findViewById<MaterialCardView>(R.id.card1)?.let { (it.getChildAt(0) as TextView).text.isNotEmpty() } == true }
        val review = top() as ReviewFragment
        // The current card's term is read before any click, as the card whose status is checked at
        // the end.
        val first = review.viewModel.currentCard()!!.card.term
        val board = review.childFragmentManager.findFragmentById(R.id.navHostFragment)!!.requireView()
        val cards = listOf(R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5, R.id.card6).map { board.findViewById<MaterialCardView>(it)!! }
        fun MaterialCardView.text() = (getChildAt(0) as TextView).text.toString()
        val left = cards.toMutableList()
        // Each term card on the board is paired with its meaning card from those not yet matched,
        // and both are clicked in turn. Matched pairs leave the left list, so no card is picked
        // twice.
        for (term in cards.filter { it.text() in meanings }) {
            val meaning = left.first { it.text() == meanings[term.text()] }
            left -= listOf(term, meaning)
            term.performClick()
            meaning.performClick()
        }
        waitFor { store.card("es", first)!!.status == 3 }
    }

    @Test
    fun unscrambleTurnedOnAsksTheCardsSentenceAndItsRightOrderMovesTheCardsStatus(): Unit = runBlocking {
        // Each card gets the sentence "el <term> es grande", and the builder must offer the
        // current card's sentence word by word in order.
        for (term in listOf("casa", "perro", "gato")) store.updateCard(store.card("es", term)!!, mapOf("fragment" to "el $term es grande"))
        reviewStore.setFlashcardActive(false)
        reviewStore.setUnscrambleActive(true)
        val top = startReview()
        waitFor { (top() as? ReviewFragment)?.childFragmentManager?.findFragmentById(R.id.navHostFragment)?.view != null }
        val review = top() as ReviewFragment
        val first = review.viewModel.currentCard()!!.card.term
        val builder = review.childFragmentManager.findFragmentById(R.id.navHostFragment)!!.requireView().findViewById<SentenceBuilderView>(R.id.sentenceBuilder)!!
        assertEquals(listOf("el", first, "es", "grande"), builder.words)
        // Words are clicked in sentence order. Each click takes the first shown container view
        // with that text, so views already used and hidden are skipped.
        for (word in builder.words.toList()) {
            (0 until builder.wordContainer.childCount).map { builder.wordContainer.getChildAt(it) as TextView }
                .first { it.isShown && it.text == word }.performClick()
        }
        review.click(R.id.submitButton)
        // The result shows for a while before the answer is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor { store.card("es", first)!!.status == 3 }
    }

    @Test
    fun speakingTurnedOnHearsTheCardsSentenceThroughTheDevicesRecognizerAndMovesTheCardsStatus(): Unit = runBlocking {
        for (term in listOf("casa", "perro", "gato")) store.updateCard(store.card("es", term)!!, mapOf("fragment" to "el $term es grande"))
        reviewStore.setFlashcardActive(false)
        reviewStore.setSpeakingActive(true)
        val top = startReview()
        waitFor { (top() as? ReviewFragment)?.childFragmentManager?.findFragmentById(R.id.navHostFragment)?.view != null }
        val review = top() as ReviewFragment
        val first = review.viewModel.currentCard()!!.card.term
        // The activity's button starts listening, and idling lets the recognizer be created.
        review.childFragmentManager.findFragmentById(R.id.navHostFragment)!!.requireView().findViewById<Button>(R.id.button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val recognizer = Shadow.extract<ShadowSpeechRecognizer>(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // The recognizer intent must ask for the profile's language, es.
        assertEquals("es", recognizer.lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        val speaking = ViewModelProvider(review.childFragmentManager.findFragmentById(R.id.navHostFragment)!!)[ReviewActivitySpeakingViewModel::class.java]
        assertTrue(speaking.speakingState.value.isRecording)
        // The result starts with a capital El, unlike the card's sentence, and still counts as
        // every word heard.
        recognizer.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("El $first es grande")) })
        shadowOf(Looper.getMainLooper()).idle()
        // Every word of the sentence was heard: listening stops.
        assertFalse(speaking.speakingState.value.isRecording)
        recognizer.triggerOnEndOfSpeech()
        // After the end of speech, two seconds of looper time pass before the status is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor { store.card("es", first)!!.status == 3 }
    }

    @Test
    fun reviewSettingsCardsPerSessionSetsHowManyCardsTheNextSessionTakes() {
        val top = startReview()
        openReviewSettings(top)
        // The row opens a sheet in the nav host. The last child fragment that has a valueInput
        // field is taken as that sheet.
        top().row("Cards per session").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val host = (top().requireActivity().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager
        waitFor { host.fragments.lastOrNull()?.view?.findViewById<EditText>(R.id.valueInput) != null }
        val sheet = host.fragments.last().requireView()
        sheet.findViewById<EditText>(R.id.valueInput)!!.setText("1")
        sheet.findViewById<Button>(R.id.saveButton)!!.performClick()
        // The saved value must reach the review store.
        waitFor { runBlocking { reviewStore.cardsPerSession().first() } == 1 }
    }

    @Test
    fun aFlashcardsBackIsTheResultPageWhoseStatusRowMovesTheCard() {
        val top = startReview()
        waitFor { top() is ReviewFragment && top().text(R.id.frontText).isNotEmpty() }
        val review = top() as ReviewFragment
        val term = review.text(R.id.frontText)
        review.click(R.id.answerButton)
        fun page() = review.childFragmentManager.findFragmentById(R.id.navHostFragment) as? ReviewActivityResultFragment
        waitFor { page()?.view?.findViewById<TextView>(R.id.textView)?.text?.toString() == term }
        val status = page()!!.requireView().findViewById<ViewLearnProgress>(R.id.progressView)!!
        // The child of the status row tagged 3 must move the card to status 3.
        status.findViewWithTag<View>(3).performClick()
        waitFor { store.card("es", term)!!.status == 3 }
    }

    @Test
    fun closingAfterAnAnswerAsksToShowTheSessionsResults() {
        val top = startReview()
        waitFor { top() is ReviewFragment && top().text(R.id.frontText).isNotEmpty() }
        val review = top() as ReviewFragment
        // After one answer, closing and confirming the dialog must open the results screen before
        // the session is over.
        review.click(R.id.answerButton)
        review.click(R.id.secondChoice)
        review.click(R.id.closeButton)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { (review.childFragmentManager.findFragmentById(R.id.navHostFragment) as? ReviewSessionCompleteFragment)?.view != null }
        val list = review.childFragmentManager.findFragmentById(R.id.navHostFragment)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        waitFor { (list.adapter as ReviewSessionCompleteAdapter).currentList.isNotEmpty() }
        assertEquals(ReviewSessionCompleteAdapter.AdapterItem.Header(1, 1), (list.adapter as ReviewSessionCompleteAdapter).currentList.first())
    }

    @Test
    fun aReviewLinkStartsTheDailyReviewOfTheCardsStillToLearn() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Destination.Review(null) is routed the way a link would be, and must give a Screen
        // target with a destination id and arguments.
        val target = NavGraphController.route(Destination.Review(null)) as NavTarget.Screen
        host.navController.navigate(target.destinationId, target.arguments)
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? ReviewFragment)?.viewModel?.cards?.value?.isNotEmpty() == true }
        val review = host.childFragmentManager.primaryNavigationFragment as ReviewFragment
        // Not the settings' two cards a session: the day's cards to learn, each once.
        assertEquals(setOf("casa", "perro", "gato"), review.viewModel.cards.value.map { it.card.term }.toSet())
        assertEquals(3, review.viewModel.cards.value.size)
    }

    /** With no cards, a review link's dialog goes with the review when a home link leaves it. */
    @Test
    fun theNoCardsDialogGoesWithTheReviewThatALinkLeaves() {
        // With no cards on the server, the review has nothing to show and a dialog opens.
        store.cards.clear()
        // As the sign-in keeps it, for links: the server's token and key.
        runBlocking { ProfileStoreImpl(app).updateLogin(Login(token = store.user.key, key = store.user.key)) }
        fun link(page: String) = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.languageapp.example/en/learn/es/web/$page"))
        // The activity is built with a view intent as its starting intent.
        val controller = Robolectric.buildActivity(MainActivity::class.java, link("review")).setup()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // A second link delivered through newIntent must close the dialog opened for the first.
        controller.newIntent(link("home"))
        waitFor { !dialog.isShowing }
    }

    @Test
    fun aLessonsListeningPracticeSaysItsSentencesAndCountsTheTimeSpoken(): Unit = runBlocking {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? ReaderFragment)?.view != null }
        val reader = host.childFragmentManager.primaryNavigationFragment as ReaderFragment
        waitFor { reader.viewModel.lessonState.value != null }
        // The listen button in the reader's review menu must open a ReviewFragment.
        reader.binding.reviewMenuButton.performClick()
        fun menu() = reader.childFragmentManager.findFragmentByTag(LessonReviewMenuFragment::class.java.name)
        waitFor { menu()?.view != null }
        menu()!!.requireView().findViewById<Button>(R.id.listenButton)!!.performClick()

        waitFor { host.childFragmentManager.primaryNavigationFragment is ReviewFragment }
        val review = host.childFragmentManager.primaryNavigationFragment as ReviewFragment
        fun activityView() = (review.childFragmentManager.findFragmentById(R.id.navHostFragment) as? ReviewActivitySpeakingFragment)?.view
        // The speaking activity must show the lesson's sentence.
        waitFor { activityView()?.findViewById<MatchTextView>(R.id.matchTextView)?.text?.toString() == "Ana va al café cada mañana." }
        assertEquals(4, review.viewModel.cards.value.size)

        host.navController.popBackStack()
        // Leaving the review must record speaking time for the day on the server.
        waitFor { server.store.today("es").speakingMinutes > 0 }
    }
}
