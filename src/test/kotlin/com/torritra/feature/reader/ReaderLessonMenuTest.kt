/*
 * Robolectric tests of the lesson reader's menu and the reader settings sheet, run through
 * MainActivity against a BackendServer started at the app's API base URL. Most tests open lesson
 * 101 through openReader(), which also sets the shared host, and then use shown<T>() to find what
 * the menu opened inside the nav host. The language and voice tests navigate to the settings sheet
 * directly. Results are checked in three places: the page's text and spans, the device's
 * preference and utility stores, and the server store. Every test signs in as the server store's
 * user with Spanish, polls with waitFor, and relies on stop() to reset the stores.
 */
package com.torritra.feature.reader

import android.speech.tts.Voice
import android.text.Spanned
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.google.android.material.switchmaterial.SwitchMaterial
import android.widget.SeekBar
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.PreferenceStoreImpl
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.datastore.UtilStoreImpl
import com.torritra.core.model.onboarding.RatingController
import com.torritra.core.model.settings.LessonHighlightStyle
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.feature.edit.LessonEditSentencesFragment
import com.torritra.feature.reader.rating.RatingContentType
import com.torritra.feature.reader.rating.RatingFragment
import com.torritra.feature.settings.ReaderSettingsFragment
import com.torritra.feature.settings.SettingsItem
import com.torritra.feature.settings.SettingsSelectionFragment
import com.torritra.feature.settings.ViewKeys
import java.util.Locale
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech

/** The reader's lesson menu: the reader settings change the page, and the rating keeps the answer. */
@RunWith(RobolectricTestRunner::class)
class ReaderLessonMenuTest {
    /**
     * The application is not cast here; it is used only for strings, resources and the stores.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit 4 makes a new instance for each test, so each test starts its own server here and
     * stops it in stop().
     */
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @Before
    fun signIn() = runBlocking {
        // The language tests later overwrite this profile language while the sheet is open.
        ProfileStoreImpl(app).updateLogin(Login(key = server.store.user.key))
        ProfileStoreImpl(app).updateProfile(Profile(language = "es"))
    }

    @After
    fun stop() {
        // The app's settings store lives on in the process: later tests read the defaults
        runBlocking {
            PreferenceStoreImpl(app).setLessonFontSize(PreferenceStoreImpl.DEFAULT_LESSON_FONT_SIZE)
            PreferenceStoreImpl(app).saveLightHighlightStyle(LessonHighlightStyle.Default)
            PreferenceStoreImpl(app).setShowVocabulary(true)
            PreferenceStoreImpl(app).setTapToPage(false)
            PreferenceStoreImpl(app).saveChineseScript("Pinyin")
            PreferenceStoreImpl(app).saveUseWebVoices(false)
            PreferenceStoreImpl(app).saveTextToSpeechVoices(emptyMap())
            PreferenceStoreImpl(app).saveLocalTextToSpeechVoices(emptyMap())
            // A fresh RatingController clears the rating state that the rating test records.
            UtilStoreImpl(app).updateRatingController(RatingController())
            PreferenceStoreImpl(app).setMoveBlueWordsToKnown(true)
        }
        server.stop()
    }

    /**
     * Polls the same way as ReaderFragmentTest's waitFor: up to 4000 rounds of check, main-looper
     * idle and 10 ms sleep, then throws IllegalStateException("Timed out").
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(4000) {
            if (condition()) return
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        error("Timed out")
    }

    /**
     * Assigned by openReader() or by the tests that navigate directly; shown() reads it, so it
     * must be set first or access throws UninitializedPropertyAccessException.
     */
    private lateinit var host: NavHostFragment

    private fun openReader(): ReaderFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
        // Waits only for the reader fragment itself; callers wait separately for pages, menus or
        // sheets.
        waitFor { host.childFragmentManager.primaryNavigationFragment is ReaderFragment }
        return host.childFragmentManager.primaryNavigationFragment as ReaderFragment
    }

    /**
     * Returns the first fragment of type T among the nav host's children, resumed or not; it is
     * null when none is attached, which the waits use to see a sheet closed.
     */
    private inline fun <reified T> shown(): T? = host.childFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    /**
     * Scrolls first and idles the looper so the row is laid out and bound; the !! throws if it
     * still has no view holder.
     */
    private fun RecyclerView.rowAt(position: Int): View {
        scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun theReaderSettingsFromTheLessonMenuChangeThePagesTextSizeAndHighlightStyle() {
        // Web voices are turned on, so the voice row checked below is expected to come from the
        // server's voices.
        runBlocking { PreferenceStoreImpl(app).saveUseWebVoices(true) }
        val reader = openReader()
        fun page() = reader.childFragmentManager.fragments.filterIsInstance<ReaderPageFragment>().firstOrNull { it.isResumed }
        waitFor { page()?.tvContent?.text?.isNotEmpty() == true }

        reader.binding.menuButton.performClick()
        waitFor { reader.viewLessonMenuBinding.container.visibility == View.VISIBLE }
        reader.viewLessonMenuBinding.readerSettingsItem.performClick()
        // The settings list loads asynchronously, so its rows are read only once it has items.
        waitFor { shown<ReaderSettingsFragment>()?.settingsAdapter?.currentList?.isNotEmpty() == true }
        val settings = shown<ReaderSettingsFragment>()!!
        val rows = settings.settingsAdapter.currentList
        // Row positions come from this one snapshot and are used again for the highlight row
        // below, so they rely on the list keeping its order.
        val size = rows.indexOfFirst { it is SettingsItem.Slider && it.key == ViewKeys.LessonFontSize }
        val seekBar = settings.view!!.findViewById<RecyclerView>(R.id.recyclerView)!!.rowAt(size).findViewById<SeekBar>(R.id.seekBar)!!
        // Calls the bar's listener through the shadow with progress + 1 and fromUser true, as a
        // one-step drag would; the bar's own progress is not changed.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, seekBar.progress + 1, true)
        // textSize is in pixels, so the expected 24 sp is converted with the display metrics; the
        // test expects one step up to give 24 sp.
        val larger = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24f, app.resources.displayMetrics)
        waitFor { page()!!.tvContent.textSize == larger }

        // Spanish had no voice: the sheet gives it the server's first
        waitFor { SettingsItem.Selection(R.string.reader_settings_tts_voice, R.string.reader_settings_sample, ViewKeys.TTSVoice, "Lucía") in settings.settingsAdapter.currentList }

        // The sheet's switches: each is saved on the device, and the vocabulary one sent to the profile
        fun flip(key: ViewKeys) {
            // Finds the toggle row by key in the current list and clicks its switchView once the
            // row has been scrolled into view.
            val row = settings.settingsAdapter.currentList.indexOfFirst { it is SettingsItem.Toggle && it.key == key }
            settings.view!!.findViewById<RecyclerView>(R.id.recyclerView)!!.rowAt(row).findViewById<View>(R.id.switchView)!!.performClick()
        }
        flip(ViewKeys.ShowVocabulary)
        waitFor { server.store.settings["web:reader:settings.sentVocabExpanded"] == false }
        flip(ViewKeys.TapToPage)
        // runBlocking reads the flow's current value on each poll, so the wait ends once the
        // device store holds true.
        waitFor { runBlocking { PreferenceStoreImpl(app).tapToPage().first() } }
        // The vocabulary switch also lands in the device store: it reads false after one flip from
        // the true that stop() restores.
        assertEquals(false, runBlocking { PreferenceStoreImpl(app).showVocabulary().first() })

        val highlight = rows.indexOfFirst { it is SettingsItem.Option && it.key == ViewKeys.LessonLightHighlight }
        settings.view!!.findViewById<RecyclerView>(R.id.recyclerView)!!.rowAt(highlight).performClick()
        // Clicking the highlight option opens a SettingsSelectionFragment, expected to hold one
        // row per LessonHighlightStyle.
        waitFor { shown<SettingsSelectionFragment>()?.view != null }
        val selection = shown<SettingsSelectionFragment>()!!
        val list = selection.binding.recyclerView
        waitFor { (list.adapter?.itemCount ?: 0) == LessonHighlightStyle.entries.size }
        // The row position is taken as the enum ordinal, so the list is expected in
        // LessonHighlightStyle order.
        list.rowAt(LessonHighlightStyle.Underlined.ordinal).performClick()
        // Collects the words whose WordHighlightSpan has underline set in the current page text.
        fun underlined() = (page()!!.tvContent.text as Spanned).let { text ->
            text.getSpans(0, text.length, WordHighlightSpan::class.java).filter { it.underline }.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) }
        }
        // "va", a new word, must carry the underlined style once that style is chosen.
        waitFor { "va" in underlined() }
    }

    @Test
    fun theReaderSettingsLanguageRowsFollowTheLanguagesScriptsAndSpaces() {
        // Chinese is set before the sheet opens; the sheet then follows the later profile and
        // preference changes without being reopened.
        runBlocking { ProfileStoreImpl(app).updateProfile(Profile(language = "zh")) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Opens the settings sheet directly, with no reader behind it.
        host.navController.navigate(R.id.readerSettingsFragment)
        fun rows() = shown<ReaderSettingsFragment>()?.settingsAdapter?.currentList.orEmpty()
        // The rows after the language header, by key (a divider has none); none while it isn't shown
        fun keys() = rows().dropWhile { it != SettingsItem.Header(R.string.reader_settings_language) }.drop(1)
            .takeWhile { it != SettingsItem.Header(R.string.dialog_desc_translation) }
            .map { (it as? SettingsItem.Toggle)?.key ?: (it as? SettingsItem.Selection)?.key }
        // For Chinese the expected rows are the spaces toggle, a divider (null), the script
        // choice, its status colours and the token script.
        waitFor { keys() == listOf(ViewKeys.ShowSpacesBetweenWords, null, ViewKeys.ChineseType, ViewKeys.TransliterationStatus, ViewKeys.TokenChineseType) }
        // A script that is off takes no status colours
        runBlocking { PreferenceStoreImpl(app).saveChineseScript("Off") }
        waitFor { keys() == listOf(ViewKeys.ShowSpacesBetweenWords, null, ViewKeys.ChineseType, ViewKeys.TokenChineseType) }
        // Korean is written with spaces, and its words take a Latin transliteration
        runBlocking { ProfileStoreImpl(app).updateProfile(Profile(language = "ko")) }
        waitFor { keys() == listOf(ViewKeys.LatinType, ViewKeys.TransliterationStatus, ViewKeys.TokenLatinType) }
        // Spanish has none: the section is left out, header and all
        runBlocking { ProfileStoreImpl(app).updateProfile(Profile(language = "es")) }
        // rows().isNotEmpty() stops the check from passing on a list that has not loaded, where
        // the header would be missing too.
        waitFor { rows().isNotEmpty() && SettingsItem.Header(R.string.reader_settings_language) !in rows() }
    }

    @Test
    fun theReaderSettingsGiveTheLanguageTheDevicesFirstVoice() {
        // Adds a device voice for es-ES to the text-to-speech shadow; with no voice saved for
        // Spanish, the sheet is expected to save this one as the local voice.
        val voice = Voice("es-es-x-local", Locale("es", "ES"), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet())
        ShadowTextToSpeech.addVoice(voice)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.readerSettingsFragment)
        // Reads the local voice saved for "es", or null when there is none.
        fun saved() = runBlocking { PreferenceStoreImpl(app).localTtsVoices().first() }["es"]
        waitFor { saved()?.name == voice.name }
        // The row shows the saved voice's title, so the expected item is built from it.
        val row = SettingsItem.Selection(R.string.reader_settings_tts_voice, R.string.reader_settings_sample, ViewKeys.TTSVoice, saved()!!.title)
        waitFor { row in shown<ReaderSettingsFragment>()!!.settingsAdapter.currentList }
    }

    @Test
    fun theRatingFromTheLessonMenuKeepsTheThumbAsTheLastResponse() {
        val reader = openReader()
        reader.binding.menuButton.performClick()
        waitFor { reader.viewLessonMenuBinding.container.visibility == View.VISIBLE }
        reader.viewLessonMenuBinding.rateItem.performClick()
        waitFor { shown<RatingFragment>()?.view != null }
        val rating = shown<RatingFragment>()!!
        // The sheet opens on Review, before any thumb is chosen.
        assertEquals(RatingContentType.Review, rating.viewModel.content.value)
        // A thumbs-up should move the sheet to Rate and record lastResponseIsYes in the utility
        // store.
        rating.viewModel.thumbSelected(true)
        waitFor { rating.viewModel.content.value == RatingContentType.Rate }
        assertTrue(runBlocking { UtilStoreImpl(app).ratingControllerFlow().first() }.lastResponseIsYes)
        // Yes closes the sheet and starts the store intent checked below.
        rating.viewModel.respond(true)
        waitFor { shown<RatingFragment>() == null }
        // Yes to the rating opens the app's store page
        assertEquals("market://details?id=${app.packageName}", shadowOf(app).nextStartedActivity?.dataString)
    }

    @Test
    fun theLessonMenusEditNotesOpensTheLessonsSentencesForEditing() {
        val reader = openReader()
        reader.binding.menuButton.performClick()
        waitFor { reader.viewLessonMenuBinding.menuActionView.visibility == View.VISIBLE }
        reader.viewLessonMenuBinding.editNotesItem.performClick()
        waitFor { shown<LessonEditSentencesFragment>()?.view != null }
        val list = shown<LessonEditSentencesFragment>()!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        // The adapter should have one row per sentence of lesson 101 on the server.
        waitFor { list.adapter?.itemCount == server.store.lessons.getValue(101).sentences.size }
        // Sentences that can't be loaded are told
        host.navController.popBackStack()
        waitFor { shown<LessonEditSentencesFragment>() == null && reader.view != null }
        // With the server stopped, the second load fails and the reader is expected to show
        // error_generic in a Snackbar.
        server.stop()
        reader.binding.menuButton.performClick()
        waitFor { reader.viewLessonMenuBinding.menuActionView.visibility == View.VISIBLE }
        reader.viewLessonMenuBinding.editNotesItem.performClick()
        waitFor { reader.requireActivity().window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text == app.getString(R.string.error_generic) }
    }

    @Test
    fun theLessonMenusPagingSwitchMovesBlueWordsToKnownAndLeadsToTheSettings() {
        val reader = openReader()
        reader.binding.menuButton.performClick()
        waitFor { reader.viewLessonMenuBinding.menuActionView.visibility == View.VISIBLE }
        reader.viewLessonMenuBinding.moveBlueWordsItem.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The switch is expected to start checked, the value stop() restores after each test.
        val switch = dialog.findViewById<SwitchMaterial>(R.id.moveBlueColorSwitch)!!
        assertTrue(switch.isChecked)
        // isPressed is set before the click, so the switch is in the pressed state when its change
        // is handled.
        switch.isPressed = true
        switch.performClick()
        // Waits until moveKnownFlow reads false in the device store.
        waitFor { runBlocking { !PreferenceStoreImpl(app).moveKnownFlow().first() } }

        // The positive button should lead to the settings screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { host.navController.currentDestination?.id == R.id.settingsFragment }
    }
}
