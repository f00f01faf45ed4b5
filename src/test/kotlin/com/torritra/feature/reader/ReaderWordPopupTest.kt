/*
 * Exercises the word popup (TokenFragment) opened from the first page of lesson 101 in the reader,
 * against a local BackendServer whose store the assertions read directly. open() signs in with a
 * Spanish profile, builds MainActivity, navigates to the lesson and waits for a resumed
 * ReaderPageFragment with laid-out text. tap() and touch() turn a token's rectangle into touch
 * coordinates: tap() sends the events straight to the text view, while touch() sends them through
 * the window's decor view. Each test then drives views inside the popup and polls until the page's
 * token status and the server's card agree with the change. reader and host are set only by
 * open(), so word() works only after it.
 */
package com.torritra.feature.reader

import android.os.SystemClock
import android.speech.tts.Voice
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.inputmethod.EditorInfo
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.LocalTextToSpeechVoice
import com.torritra.core.model.token.TokenType
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.core.token.TokenFragment
import com.torritra.core.token.TokenFragmentArgs
import com.torritra.core.token.TagsAdapter
import com.torritra.core.token.TranslationsAdapter
import kotlinx.coroutines.runBlocking
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.torritra.core.datastore.PreferenceStoreImpl
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import com.torritra.feature.token.R as TokenR

/** A word of a lesson tapped in the reader opens its popup; what is changed there is kept and shows on the page. */
@RunWith(RobolectricTestRunner::class)
class ReaderWordPopupTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(app.getString(R.string.api_base_url))
    /**
     * Set by open(); word() and the waits on host fail with UninitializedPropertyAccessException
     * before it has run.
     */
    private lateinit var reader: ReaderFragment
    private lateinit var host: NavHostFragment

    @After
    fun stop() = server.stop()

    private fun waitFor(condition: () -> Boolean) {
        // A wall-clock deadline of 40 s; each round moves the main looper 50 ms on and sleeps 10
        // ms, and check throws IllegalStateException once the deadline has passed.
        val end = System.currentTimeMillis() + 40_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    /**
     * Finds the first token on page 0 whose text matches exactly, throwing NoSuchElementException
     * if there is none; it reads the current page value on every call, so waits see status
     * changes.
     */
    private fun word(text: String) = reader.viewModel.pages.value[0].content.tokens.first { it.text == text }

    /**
     * Read straight from the server's store and null while no card exists, which is why callers
     * use !! only after a wait.
     */
    private fun card(term: String) = server.store.card("es", term)

    /** Opens lesson 101 in the reader and gives its first page, once its text is laid out. */
    private fun open(): ReaderPageFragment {
        // Stored before the activity is built, so tests can seed the server store or preferences
        // before calling open() or tap().
        runBlocking {
            ProfileStoreImpl(app).updateLogin(Login(key = server.store.user.key))
            ProfileStoreImpl(app).updateProfile(Profile(language = "es"))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
        waitFor { host.childFragmentManager.primaryNavigationFragment is ReaderFragment }
        reader = host.childFragmentManager.primaryNavigationFragment as ReaderFragment
        // The pager may hold several page fragments; the first resumed one is taken as the page on
        // screen.
        fun page() = reader.childFragmentManager.fragments.filterIsInstance<ReaderPageFragment>().firstOrNull { it.isResumed }
        // tokenRect is read against this text later, so both the layout and the text must already
        // be there.
        waitFor { page()?.tvContent?.layout != null && page()!!.tvContent.text.isNotEmpty() }
        return page()!!
    }

    /** Opens lesson 101 in the reader and taps [text] on its first page. */
    private fun tap(text: String): TokenFragment {
        val page = open()
        val rect = page.tokenRect(word(text), false)
        // The token's rectangle is shifted by the text view's total padding to give view
        // coordinates; for example, padding 16 and a rectangle centre at 40 give x = 56.
        val x = page.tvContent.totalPaddingLeft + rect.exactCenterX()
        val y = page.tvContent.totalPaddingTop + rect.exactCenterY()
        val time = SystemClock.uptimeMillis()
        // DOWN and UP at the same point, 50 ms apart and well under the long-press timeout, so the
        // page reads them as a tap.
        page.tvContent.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        page.tvContent.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        waitFor { host.childFragmentManager.primaryNavigationFragment is TokenFragment }
        return host.childFragmentManager.primaryNavigationFragment as TokenFragment
    }

    /** A finger's [action] on [text] of [page], begun at [downTime], as the screen hands it on: through the pages. */
    private fun touch(page: ReaderPageFragment, action: Int, text: String, downTime: Long) {
        val rect = page.tokenRect(word(text), false)
        // getLocationInWindow fills origin with the text view's window offset, which touch() needs
        // because events dispatched to the decor view are in window coordinates, unlike those in
        // tap().
        val origin = IntArray(2).also(page.tvContent::getLocationInWindow)
        val x = origin[0] + page.tvContent.totalPaddingLeft + rect.exactCenterX()
        val y = origin[1] + page.tvContent.totalPaddingTop + rect.exactCenterY()
        // All events of one gesture share downTime, while eventTime is the current uptime.
        page.requireActivity().window.decorView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0))
    }

    @Test
    fun aLongPressAndADragAcrossTwoWordsOpenThePopupOnThePhrase() {
        val page = open()
        val time = SystemClock.uptimeMillis()
        touch(page, MotionEvent.ACTION_DOWN, "cada", time)
        // Moves the looper clock 100 ms past the long-press timeout, so the long press fires
        // before the finger moves.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100L, TimeUnit.MILLISECONDS)
        touch(page, MotionEvent.ACTION_MOVE, "mañana", time)
        touch(page, MotionEvent.ACTION_UP, "mañana", time)
        waitFor { host.childFragmentManager.primaryNavigationFragment is TokenFragment }
        val args = TokenFragmentArgs.fromBundle(host.childFragmentManager.primaryNavigationFragment!!.requireArguments())
        // The drag from "cada" to "mañana" gives the two words joined by a space as one phrase.
        assertEquals("cada mañana", args.popupData.word)
        assertEquals(TokenType.NewWordOrPhraseType, args.popupData.tokenType)
    }

    /** The row at [position] of [list], once the list has it. */
    private fun row(list: RecyclerView, position: Int): View {
        // Waits until the adapter has more items than position, so that position exists.
        waitFor { (list.adapter?.itemCount ?: 0) > position }
        // measure(0, 0) uses UNSPECIFIED specs; the fixed 1000 by 1000 layout makes the list
        // create view holders, without which findViewHolderForAdapterPosition returns null, and it
        // sets the width that the chip test compares against.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun adapter(hints: RecyclerView) = hints.adapter as TranslationsAdapter

    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    private fun EditText.enter(text: String) {
        setText(text)
        // Calls the view's editor action handling as the keyboard's Done key would, after the text
        // is set.
        onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    @Test
    fun tappingAWordOpensItsPopupAndACardMadeThereIsHighlighted() {
        val popup = tap("mañana")
        val args = TokenFragmentArgs.fromBundle(popup.requireArguments())
        assertEquals("mañana", args.popupData.word)
        assertEquals(TokenType.WordType, args.popupData.tokenType)
        assertEquals(101, args.lessonId)

        assertEquals(WordStatus.New, word("mañana").status)
        // Clicking the first suggestion row is what gives the word a card.
        row(popup.requireView().find(TokenR.id.suggestionsRecyclerView), 0).performClick()
        waitFor { word("mañana").status == WordStatus.Card }
        assertEquals(listOf("tomorrow"), card("mañana")!!.hints.map { it.text })
    }

    @Test
    fun theStatusButtonsIgnoreAWordGiveItACardWithItsMeaningAndKnowIt() {
        val status = tap("café").requireView().find<View>(TokenR.id.statusView)
        // Each status button is found by the tag that equals its CardStatus value.
        status.findViewWithTag<View>(CardStatus.Ignored.value)!!.performClick()
        waitFor { word("café").status == WordStatus.Ignored }
        assertEquals("ignored", server.store.termStatus("es", "café"))

        // A word with no card gets one with its most popular meaning.
        status.findViewWithTag<View>(CardStatus.Familiar.value)!!.performClick()
        waitFor { word("café").status == WordStatus.Card }
        assertEquals(CardStatus.Familiar.value, card("café")!!.status)
        assertEquals(listOf("coffee"), card("café")!!.hints.map { it.text })

        status.findViewWithTag<View>(CardStatus.Known.value)!!.performClick()
        waitFor { word("café").status == WordStatus.Known }
        assertEquals(CardStatus.Known.value, card("café")!!.status)
        // The tutorial's first tooltip shows still: those that the card's updates asked for wait until it is tapped away
        assertEquals(app.getString(R.string.tooltip_tap_translation), shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }?.let { (it.contentView as TextView).text.toString() })

        // A change that can't reach the server is told
        server.stop()
        // With the server stopped, the request fails and the popup shows a toast with token_error.
        status.findViewWithTag<View>(CardStatus.Learned.value)!!.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(TokenR.string.token_error) }
    }

    @Test
    fun aTypedHintIsAddedChangesItsLocaleAndIsRemoved() {
        val view = tap("va").requireView()
        view.find<EditText>(TokenR.id.termInput).enter("goes")
        waitFor { word("va").status == WordStatus.Card }
        assertEquals(listOf("goes"), card("va")!!.hints.map { it.text })

        val hints = view.find<RecyclerView>(TokenR.id.translationsRecyclerView)
        // Enters a locale on the first hint row and sends it with Done, as for the term.
        row(hints, 0).find<EditText>(TokenR.id.translationLocale).enter("fr")
        // The popup shows the hint as the stand-in keeps it, under a new id, before it is removed.
        waitFor { card("va")!!.hints.singleOrNull()?.locale == "fr" && adapter(hints).currentList.singleOrNull()?.id == card("va")!!.hints.single().id }
        row(hints, 0).find<View>(TokenR.id.removeButton).performClick()
        waitFor { card("va")!!.hints.isEmpty() && adapter(hints).itemCount == 0 }
    }

    @Test
    fun tagsAreAddedInTheTagsDialogShowAsChipsAndAreTakenOffThere() {
        server.store.createCard("es", "al", emptyMap())
        val view = tap("al").requireView()
        view.find<View>(TokenR.id.addTagButton).performClick()
        // The most recently shown dialog, which the add-tag button opened.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(TokenR.id.newTagEditText)!!.enter("time-words")
        waitFor { card("al")!!.tags == listOf("time-words") }
        // The second tag is added after the first, so the expected list keeps that order.
        dialog.findViewById<EditText>(TokenR.id.newTagEditText)!!.enter("bakery story")
        // Each chip is as wide as its text, so both show in the row.
        val chips = view.find<RecyclerView>(TokenR.id.chipsRecyclerView)
        waitFor { card("al")!!.tags == listOf("time-words", "bakery story") && chips.adapter!!.itemCount == 2 }
        // row() lays the list out 1000 px wide, so a right edge under 1000 means the second chip
        // fits in the row.
        assertTrue(row(chips, 1).right < 1000)

        val tags = dialog.findViewById<RecyclerView>(TokenR.id.availableTagsRecyclerView)!!
        // -1 until the tag is listed; the wait tests >= 0 first, so row() is never asked for
        // position -1.
        fun timeWords() = (tags.adapter as TagsAdapter).currentList.indexOfFirst { it.name == "time-words" }
        waitFor { timeWords() >= 0 && (row(tags, timeWords()) as CheckedTextView).isChecked }
        // Clicking the checked row takes the tag off the card, leaving only the other tag.
        row(tags, timeWords()).performClick()
        waitFor { card("al")!!.tags == listOf("bakery story") }
    }

    @Test
    fun theAudioButtonSaysTheWord() {
        // The word isn't said by itself when the popup opens, with the transliteration off.
        // The device's voice chosen for Spanish says it.
        ShadowTextToSpeech.addVoice(Voice("es-voice", Locale("es"), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet()))
        runBlocking {
            PreferenceStoreImpl(app).setTransliterationStatus(false)
            PreferenceStoreImpl(app).saveLocalTextToSpeechVoices(mapOf("es" to LocalTextToSpeechVoice("es-voice", "Spanish 1")))
        }
        val view = tap("mañana").requireView()
        view.find<View>(TokenR.id.audioButton).performClick()
        // Reads the text last spoken by the most recent TextToSpeech instance.
        waitFor { shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText == "mañana" }
    }

    @Test
    fun aDictionaryOpensWithTheWordAndARelatedPhraseOpensItsPopup() {
        // One dictionary id for Spanish, so the popup's dictionary list has a first row to click.
        server.store.userDictionaries["es"] = mutableListOf(1)
        // The phrase containing "café" exists as a card, and the test expects it as the first row
        // of the popup's examples list.
        server.store.createCard("es", "café con leche", emptyMap())
        val popup = tap("café")
        val dictionaries = popup.requireView().find<RecyclerView>(TokenR.id.dictionariesRecyclerView)
        row(dictionaries, 0).performClick()
        // Waits for an activity started with the dictionary's address, with the word
        // percent-encoded in its query.
        waitFor { shadowOf(app).nextStartedActivity?.dataString == "https://www.wordreference.com/es/en/translation.asp?spen=caf%C3%A9" }

        val phrases = popup.requireView().find<RecyclerView>(TokenR.id.examplesRecyclerView)
        row(phrases, 0).performClick()
        // The safe cast lets this poll while navigation to the phrase's popup is still under way.
        waitFor { (host.childFragmentManager.primaryNavigationFragment as? TokenFragment)?.viewModel?.popupData?.value?.word == "café con leche" }
    }

    @Test
    fun notesTypedForACardAreKept() {
        server.store.createCard("es", "café", emptyMap())
        val notes = tap("café").requireView().find<EditText>(TokenR.id.notesInput)
        // Notes are typed only once the field is enabled; no Done is sent, so the wait relies on
        // the text change alone reaching the server.
        waitFor { notes.isEnabled }
        notes.setText("a small one")
        waitFor { card("café")!!.notes == "a small one" }
    }
}
