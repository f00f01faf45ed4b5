/*
 * Robolectric tests drive the settings screens, opened through the library's language description,
 * against a BackendServer and the app's local stores. Each test first stores a login and an "es"
 * profile in the Europe/Madrid time zone, then builds MainActivity. Tests open rows by title or by
 * ViewKeys key and pick choices in selection lists. They then check ProfileStoreImpl,
 * PreferenceStoreImpl, ReviewStoreImpl, AppCompatDelegate's night mode, or the server's store.
 * waitFor counts both null and exceptions as "not yet", so casts and single() inside it simply
 * retry while screens settle. Settings sent through queued work reach the server only when
 * runProfileSettingsWork builds and runs those workers directly.
 */
package com.torritra.feature.settings

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.torritra.TorriTraApp
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.data.workers.ProfileSettingsUpdateWorker
import com.torritra.core.datastore.PreferenceStoreImpl
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.datastore.ReviewStoreImpl
import com.torritra.core.model.settings.Theme
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.core.model.settings.CantoneseScript
import com.torritra.feature.library.LibraryFragment
import com.torritra.feature.onboarding.magiclink.EmailLoginFragment
import com.torritra.feature.settings.notifications.NotificationsDailyLingqsSelectionFragment
import com.torritra.feature.settings.notifications.NotificationsSettingsAdapter
import com.torritra.feature.settings.notifications.NotificationsSettingsAdapter.AdapterItem
import settings.LingqsSelectionAdapter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.Executors

/** The settings, opened from the library as a user does, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A new server for every test instance, stopped in stop().
     */
    private val server = BackendServer().start(app.getString(R.string.api_base_url))
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // Both stores are written before the activity is built, so it starts signed in with this
        // profile.
        runBlocking {
            val store = ProfileStoreImpl(app)
            store.updateLogin(Login(key = server.store.user.key))
            store.updateProfile(Profile(id = 1, username = "reader", language = "es", timezone = "Europe/Madrid"))
        }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() = server.stop()

    /**
     * Up to 1200 rounds (about 30 s of sleep) of idling the main looper and calling value. The
     * first non-null result is returned, and thrown exceptions count as not ready. A Boolean false
     * is non-null and would return at once, so callers turn unmet conditions into null with
     * takeIf.
     */
    private fun <T> waitFor(value: () -> T?): T {
        repeat(1200) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS)
            runCatching(value).getOrNull()?.let { return it }
            Thread.sleep(25)
        }
        error("timed out")
    }

    /**
     * Tests treat last() as the most recently added screen in the navigation host.
     */
    private val fragments get() =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.fragments

    private fun openSettings() =
        waitFor { fragments.filterIsInstance<LibraryFragment>().single().requireView() }.requireViewById<View>(R.id.languageDescription).performClick()

    /** The settings screen's row of the given title, scrolled into view. */
    private fun row(title: String): RecyclerView.ViewHolder {
        val list = waitFor { (fragments.last() as SettingsFragment).requireView().requireViewById<RecyclerView>(R.id.recyclerView) }
        // indexOfFirst gives -1 until the adapter holds a row with that title, and takeIf turns -1
        // into null so waitFor keeps polling.
        val position = waitFor {
            (list.adapter as SettingsAdapter).currentList.indexOfFirst { it is SettingsItem.Selection && app.getString(it.title) == title }
                .takeIf { it >= 0 }
        }
        list.scrollToPosition(position)
        // Scrolling only requests a layout; the holder appears after the looper has run.
        return waitFor { list.findViewHolderForAdapterPosition(position) }
    }

    private fun value(row: RecyclerView.ViewHolder) = row.itemView.requireViewById<TextView>(R.id.valueText).text.toString()

    @Test
    fun settingsOpenFromTheHomeWithTheirValues() {
        openSettings()
        // The time zone row shows the profile's zone as it was stored in start().
        assertEquals("Europe/Madrid", value(row("Time zone")))
        assertEquals("System default", value(row("Theme")))
    }

    @Test
    fun cardsPerSessionIsEditedAndAnEmptyValueChangesNothing() {
        // The value is read before the edits so that the empty edit can be compared with it.
        val reviewStore = ReviewStoreImpl(app)
        val before = runBlocking { reviewStore.cardsPerSession().first() }
        // Each edit opens the row's SettingsEditFragment sheet, saves the text, then waits until
        // the settings screen is on top again.
        fun edit(text: String) {
            row("Cards per session").itemView.performClick()
            val sheet = waitFor { fragments.last() as SettingsEditFragment }.requireView()
            sheet.requireViewById<EditText>(R.id.valueInput).setText(text)
            sheet.requireViewById<View>(R.id.saveButton).performClick()
            waitFor { fragments.last() as? SettingsFragment }
        }
        openSettings()
        edit("")
        // Saving an empty value leaves the stored count as it was.
        assertEquals(before, runBlocking { reviewStore.cardsPerSession().first() })
        edit("-15")
        // Waits for the server to hold the value before the local store is compared.
        waitFor { (server.store.profile["settings"] as? Map<*, *>)?.get("cardsPerSession") }
        // "-15" is kept as 15, both locally and on the server.
        assertEquals(15, runBlocking { reviewStore.cardsPerSession().first() })
        assertEquals(15.0, (server.store.profile["settings"] as Map<*, *>)["cardsPerSession"].toString().toDouble(), 0.0)
    }

    @Test
    fun aTimeZoneChosenInTheSelectionIsSavedAndSent() {
        openSettings()
        row("Time zone").itemView.performClick()
        val list = waitFor { (fragments.last() as SettingsSelectionFragment).requireView() }.requireViewById<RecyclerView>(R.id.recyclerView)
        val items = waitFor { (list.adapter as SettingsSelectionAdapter).currentList.takeIf { it.isNotEmpty() } }
        // The zone stored in start() is the preselected item.
        assertEquals("Europe/Madrid", items.filterIsInstance<SettingsSelectionItem.Item>().single { it.isSelected }.value)
        val position = items.indexOfFirst { (it as SettingsSelectionItem.Item).value == "Asia/Tokyo" }
        list.scrollToPosition(position)
        waitFor { list.findViewHolderForAdapterPosition(position) }.itemView.performClick()
        // Only once the profile store holds the new zone is the queued work run to send it.
        waitFor { runBlocking { ProfileStoreImpl(app).profile().first().timezone }.takeIf { it == "Asia/Tokyo" } }
        runProfileSettingsWork()
        assertEquals("Asia/Tokyo", server.store.settings["apps:banners:newTimezone.timezone"])
    }

    /** Opens the choices of the settings' row of [title]; gives their list once it shows them. */
    private fun choicesOf(title: String): RecyclerView {
        openSettings()
        row(title).itemView.performClick()
        val list = waitFor { (fragments.last() as SettingsSelectionFragment).requireView() }.requireViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.adapter!!.itemCount.takeIf { it > 0 } }
        return list
    }

    @Test
    fun theReaderSettingsAddAndTakeOffALanguageOfMeanings() {
        openSettings()
        // The reader settings have no row on the settings screen here, so they are reached by
        // navigating straight to their destination.
        waitFor { fragments.last() as SettingsFragment }.findNavController().navigate(R.id.readerSettingsFragment)
        fun sheet() = fragments.last() as ReaderSettingsFragment
        fun list() = waitFor { sheet().requireView().requireViewById<RecyclerView>(R.id.recyclerView) }
        fun rows() = sheet().settingsAdapter.currentList
        // The row is found by its key rather than its title, and takeIf keeps waitFor polling
        // until it appears.
        click(list(), waitFor { rows().indexOfFirst { it is SettingsItem.Selection && it.key == ViewKeys.AddDictionaryLanguage }.takeIf { it >= 0 } })
        val choices = waitFor { (fragments.last() as SettingsSelectionFragment).requireView() }.requireViewById<RecyclerView>(R.id.recyclerView)
        val locales = waitFor { (choices.adapter as SettingsSelectionAdapter).currentList.takeIf { it.isNotEmpty() } }
        click(choices, locales.indexOfFirst { (it as SettingsSelectionItem.Item).value == "French" })
        // Choosing French sends ["fr"] as the profile's dictionary_languages.
        waitFor { server.store.profile["dictionary_languages"]?.takeIf { it == listOf("fr") } }

        // The sheet lists French now; a tap takes it off.
        fragments.last().findNavController().popBackStack()
        // After popping back, the sheet lists French as an Option row with the value "fr".
        val french = waitFor { rows().indexOfFirst { it is SettingsItem.Option && it.value == "fr" }.takeIf { it >= 0 } }
        click(list(), french)
        waitFor { (server.store.profile["dictionary_languages"] as List<*>).takeIf { it.isEmpty() } }
        // Closed, so that its view model gives the language no voice while later tests run.
        sheet().findNavController().popBackStack()
        waitFor { fragments.last() as? SettingsFragment }
    }

    @Test
    fun aDailyGoalChosenInTheSettingsIsSavedAndSent() {
        val list = choicesOf("Daily goal")
        // Every row of this list is cast to an Item, and the cast throws otherwise.
        val items = (list.adapter as SettingsSelectionAdapter).currentList.map { it as SettingsSelectionItem.Item }
        // The third choice is "Intense", whose text is checked before it is chosen.
        assertEquals("Intense: 100 coins, about 40 minutes a day", items[2].text)
        click(list, 2)
        waitFor { runBlocking { PreferenceStoreImpl(app).dailyGoal().first() }.takeIf { it == "Intense" } }
        // The choice is sent under the "intense" key of the server's "es" context.
        waitFor { server.store.contexts.getValue("es")["intense"]?.takeIf { it == "Intense" } }
    }

    @Test
    fun aFeedTopicIsTurnedOnAndOffForTheLanguage() {
        val list = choicesOf("Topics")
        // Topic rows are TopicUpdate items, matched here by their text.
        val food = (list.adapter as SettingsSelectionAdapter).currentList.indexOfFirst { (it as SettingsSelectionItem.TopicUpdate).text == "food" }
        click(list, food)
        waitFor { (list.adapter as SettingsSelectionAdapter).currentList[food].takeIf { (it as SettingsSelectionItem.TopicUpdate).isSelected } }
        assertEquals(listOf("food"), server.store.contexts.getValue("es")["tags"])
        // A second click on the same row clears the topic, leaving an empty tags list on the
        // server.
        click(list, food)
        waitFor { (server.store.contexts.getValue("es")["tags"] as List<*>).takeIf { it.isEmpty() } }
    }

    /**
     * Runs the queued profile-settings work as WorkManager runs it once online (Robolectric's
     * network never is): it sends the settings, and the stand-in keeps them. WorkManager outlives a
     * test, so the work that earlier tests queued is run too.
     */
    private fun runProfileSettingsWork() {
        // The work is found by its tag, the worker's class name; waitFor keeps polling while none
        // is queued.
        val works = waitFor { WorkManager.getInstance(app).getWorkInfosByTag(ProfileSettingsUpdateWorker::class.java.name).get().takeIf { it.isNotEmpty() } }
        val executor = Executors.newSingleThreadExecutor()
        // The app's own worker factory is used so that the worker gets the same dependencies it
        // would get from WorkManager.
        val factory = (app as TorriTraApp).workManagerConfiguration.workerFactory
        works.forEach { work ->
            val spec = executor.submit<WorkSpec> { WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(work.id.toString()) }.get()
            // The run attempt and generation are both 0, and both the progress and foreground
            // updaters throw if the worker calls them.
            val parameters = WorkerParameters(
                work.id, spec.input, work.tags, WorkerParameters.RuntimeExtras(), 0, 0, executor,
                WorkManagerTaskExecutor(executor), factory, { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") },
            )
            val worker = factory.createWorker(app, spec.workerClassName, parameters) as CoroutineWorker
            // doWork is called directly and must return plain success; the worker's own retry and
            // failure results fail the test.
            assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        }
        // Stops the executor's thread once all the work has run.
        executor.shutdown()
    }

    /** Opens the choices of [key] over the settings of a learner of [language], as the reader sheet's rows open theirs. */
    private fun openSelection(key: ViewKeys, language: String): SettingsSelectionFragment {
        openSettings()
        // The language is replaced after the settings have opened, so the selection opened below
        // reads it for this learner.
        runBlocking { ProfileStoreImpl(app).updateProfile(Profile(id = 1, username = "reader", language = language, timezone = "Europe/Madrid")) }
        waitFor { fragments.last() as SettingsFragment }.findNavController()
            .navigate(R.id.settingsSelectionFragment, SettingsSelectionFragmentArgs(key).toBundle())
        // also { requireView() } makes waitFor retry until the fragment has its view.
        return waitFor { (fragments.last() as SettingsSelectionFragment).also { it.requireView() } }
    }

    @Test
    fun aScriptChosenInTheSelectionIsSavedAndSentForTheLanguage() {
        val list = openSelection(ViewKeys.LatinType, "ko").requireView().requireViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as SettingsSelectionAdapter
        val items = waitFor { adapter.currentList.takeIf { it.isNotEmpty() } }
        click(list, items.indexOfFirst { (it as SettingsSelectionItem.Item).value == "Latin" })
        // The choice is stored under PreferenceStoreImpl's latinScript.
        waitFor { runBlocking { PreferenceStoreImpl(app).latinScript().first() }.takeIf { it == "Latin" } }
        // The list must also mark Latin as the single selected item.
        waitFor { adapter.currentList.single { (it as SettingsSelectionItem.Item).isSelected }.takeIf { (it as SettingsSelectionItem.Item).value == "Latin" } }
        runProfileSettingsWork()
        // A Korean learner's Latin script is sent as the Korean one, and as no other language's.
        assertEquals(1.0, server.store.settings["web:reader:settings.rubyScript.ko"].toString().toDouble(), 0.0)
        assertNull(server.store.settings["web:reader:settings.rubyScript.hk"])
    }

    @Test
    fun aThemeChosenInTheSelectionAppliesToTheScreens() {
        // Light, as the tests' screens are already: a change of mode would make every screen that
        // the earlier tests left in this JVM again.
        val list = openSelection(ViewKeys.Theme, "es").requireView().requireViewById<RecyclerView>(R.id.recyclerView)
        val items = waitFor { (list.adapter as SettingsSelectionAdapter).currentList.takeIf { it.isNotEmpty() } }
        click(list, items.indexOfFirst { (it as SettingsSelectionItem.Item).value == Theme.Light.name })
        // Choosing Light sets the default night mode to MODE_NIGHT_NO.
        waitFor { AppCompatDelegate.getDefaultNightMode().takeIf { it == AppCompatDelegate.MODE_NIGHT_NO } }
        // Back to the default, which the app applies as well.
        runBlocking { PreferenceStoreImpl(app).saveTheme(Theme.System) }
        waitFor { AppCompatDelegate.getDefaultNightMode().takeIf { it == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM } }
    }

    @Test
    fun aVoiceOfTheServersIsChosenForTheLanguage() {
        // The stores outlive a test: no voice is chosen yet.
        runBlocking { PreferenceStoreImpl(app).saveTextToSpeechVoices(emptyMap()) }
        val list = openSelection(ViewKeys.TTSVoice, "es").requireView().requireViewById<RecyclerView>(R.id.recyclerView)
        val items = waitFor { (list.adapter as SettingsSelectionAdapter).currentList.takeIf { it.isNotEmpty() } }
        // The server offers exactly one voice for "es", and it is not selected yet.
        val voice = items.single() as SettingsSelectionItem.Item
        assertEquals("Lucía" to false, voice.text to voice.isSelected)
        click(list, 0)
        // The stored voice for "es" carries the server's voice name.
        assertEquals("es-lucia", waitFor { runBlocking { PreferenceStoreImpl(app).ttsVoices().first()["es"] } }.name)
    }

    @Test
    fun aReviewTransliterationIsKeptAndSentForItsModeAndLanguage() {
        val list = openSelection(ViewKeys.FlashcardsBackTransliteration, "yue").requireView().requireViewById<RecyclerView>(R.id.recyclerView)
        val items = waitFor { (list.adapter as SettingsSelectionAdapter).currentList.takeIf { it.isNotEmpty() } }
        // The flashcards' back lists Cantonese's scripts, as the review settings' row opens them.
        assertEquals(CantoneseScript.entries.map { it.name }, items.map { (it as SettingsSelectionItem.Item).value })
        click(list, items.indexOfFirst { (it as SettingsSelectionItem.Item).value == "Jyutping" })
        // Only the flashcards part of the profile's settings map is taken, once the server has it.
        val sent = waitFor { ((server.store.profile["settings"] as? Map<*, *>)?.get("flashcards") as? Map<*, *>) }
        // Cantonese has its own field, apart from the Armenian one.
        assertEquals(mapOf("cantoneseBackTransliteration" to "jyutping"), sent)
        // Locally the script name is kept under the mode's key.
        assertEquals("Jyutping", runBlocking { ReviewStoreImpl(app).transliterationScripts().first() }["FlashcardsBackTransliteration"])
    }

    /** Clicks the list's row at [position], scrolled into view, or the row's view of [id]. */
    private fun click(list: RecyclerView, position: Int, id: Int? = null) {
        list.scrollToPosition(position)
        // A row whose holder is not bound yet makes waitFor poll until the scroll has laid it out.
        val row = waitFor { list.findViewHolderForAdapterPosition(position) }.itemView
        (id?.let { row.requireViewById<View>(it) } ?: row).performClick()
    }

    @Test
    fun notificationSettingsAndDailyRemindersAreSaved() {
        openSettings()
        row("Notifications").itemView.performClick()
        // The screen is matched by its class's simple name rather than by its type.
        val screen = waitFor { fragments.last().takeIf { it.javaClass.simpleName == "NotificationsSettingsFragment" } }
        val list = screen.requireView().requireViewById<RecyclerView>(R.id.recyclerView)
        val items = waitFor { (list.adapter as NotificationsSettingsAdapter).currentList.takeIf { it.any { it is AdapterItem.Preference } } }
        // The row is found by equality with an "es" email preference that is off, and the click
        // goes to its switch.
        click(list, items.indexOf(AdapterItem.Preference("es", NotificationsSettingsAdapter.EMAIL, false)), R.id.switchView)
        // Turning the email switch on sends "on" as emailLotd in the "es" context.
        waitFor { server.store.contexts.getValue("es")["emailLotd"]?.takeIf { it == "on" } }

        // The language's row opens its daily reminders; the count chosen there is sent.
        click(list, items.indexOfFirst { it is AdapterItem.LanguageItem && it.language.code == "es" })
        // The reminders sheet is a child of the notifications screen, not of the navigation host.
        val sheet = waitFor { screen.childFragmentManager.fragments.filterIsInstance<NotificationsDailyLingqsSelectionFragment>().single().requireView() }
        val counts = sheet.requireViewById<RecyclerView>(R.id.recyclerView)
        val choices = waitFor { (counts.adapter as LingqsSelectionAdapter).currentList.takeIf { it.isNotEmpty() } }
        // Before the change, "25" is the selected count.
        assertEquals("25", choices.single { it.isSelected }.value)
        click(counts, choices.indexOfFirst { it.value == "40" })
        // The chosen count is sent as the number 40 under repetitionLingQs.
        waitFor { server.store.contexts.getValue("es")["repetitionLingQs"]?.takeIf { it == 40 } }
    }

    @Test
    fun logOutForgetsTheKeyAndOpensTheEmailSignIn() {
        openSettings()
        row("Log out").itemView.performClick()
        // Logging out lands on EmailLoginFragment.
        waitFor { fragments.last() as? EmailLoginFragment }
        // The stored login has no key after logging out.
        assertNull(runBlocking { ProfileStoreImpl(app).loginFlow().first().key })
    }
}
