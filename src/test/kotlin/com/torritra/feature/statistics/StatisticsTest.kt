/*
 * Drives the statistics screens of the app under Robolectric, against a BackendServer whose store
 * each test seeds before the activity loads and reads back afterwards. Before each test, the login
 * key of the store's user and a profile with active language "es" are written, so the app starts
 * signed in. Each test builds MainActivity, navigates to the Dashboard and then to a statistics
 * destination, and fetches the view model that the shown fragment uses. Loading is asynchronous,
 * so each check goes through waitFor, which idles the main looper and polls until the condition
 * holds or the deadline passes. The server is stopped after each test, and two tests call the
 * chart selection and activity score functions directly.
 */
package com.torritra.feature.statistics

import android.content.Intent
import android.net.Uri
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.TorriTraApp
import com.torritra.backend.BackendServer
import com.torritra.core.achievements.DailyGoal
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.language.LanguageProgressInterval
import com.torritra.core.model.language.LanguageProgressMetric
import com.torritra.core.model.language.LanguageProgressPeriod
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.core.navigation.Destination
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import com.torritra.feature.statistics.views.chart.ChartData
import com.torritra.feature.statistics.views.chart.PointData
import com.torritra.feature.statistics.views.chart.lineChartSelect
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

/** The statistics pages as a user reaches them from the home, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    /**
     * The cast to TorriTraApp gives access to getTrackActivityShareText in the share test.
     */
    private val app = RuntimeEnvironment.getApplication() as TorriTraApp
    /**
     * JUnit builds a new instance for each test method, so each test starts its own server at the
     * app's configured API base URL, and stop() shuts it down again.
     */
    private val server = BackendServer().start(app.getString(R.string.api_base_url))
    private val store = server.store

    @Before
    fun signIn() = runBlocking {
        // The login and profile are written before any activity is built, so the app's first load
        // uses this key and "es", the same language the tests pass to store.today.
        ProfileStoreImpl(app).updateLogin(Login(key = store.user.key))
        ProfileStoreImpl(app).updateProfile(Profile(language = "es"))
    }

    @After
    fun stop() = server.stop()

    /**
     * setup() takes the activity through create, start and resume, so its navigation host exists
     * when this returns.
     */
    private fun home(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Idling first commits pending navigation. The last child fragment of the host is the most
     * recent destination, which is a dialog sheet when one was just opened.
     */
    private fun MainActivity.current(): Fragment {
        ShadowLooper.idleMainLooper()
        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.fragments.last()
    }

    /**
     * The provider uses the fragment's own ViewModelStore, so it returns the instance the fragment
     * already created rather than a separate one.
     */
    private inline fun <reified T : ViewModel> Fragment.model(): T = ViewModelProvider(this)[T::class.java]

    /**
     * The condition is checked before each sleep, so an already true condition returns at once.
     * Between checks, idling the main looper lets posted work and main-dispatcher coroutines run.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 40_000
        while (!condition()) {
            // This fails with the message only once 40 000 ms have passed since the call.
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** The words of reading that the statistics page shows for its period. */
    private fun LanguageStatsAllViewModel.reading() = (uiState.value as? StatsAllUiState.Success)
        ?.achievements?.first { it.metric == LanguageProgressMetric.WordsOfReading }?.value?.overall

    @Test
    fun languageStatsShowTheActiveLanguageForTheChosenPeriod() {
        // The value is seeded before the activity exists, so the first load, for the week, must
        // show 300.
        store.today("es").wordsRead = 300.0
        val activity = home()
        activity.navGraphController.navigate(Destination.Dashboard)
        val model = activity.current().model<LanguageStatsAllViewModel>()
        waitFor("the week's stats") { model.reading() == 300.0 }
        // This changes only after the week is shown, so 1300 can appear only through a new request
        // made for the month.
        store.today("es").wordsRead = 1300.0
        model.selectPeriod(LanguageProgressPeriod.Month)
        // Requiring the Month period keeps a week result that also carried 1300 from passing this
        // check.
        waitFor("the month's stats") { model.uiState.value.period == LanguageProgressPeriod.Month && model.reading() == 1300.0 }
    }

    @Test
    fun progressUpdateSendsTheAdjustedStatWhichTheStatsPageShows() {
        val activity = home()
        activity.navGraphController.navigate(Destination.Dashboard)
        val page = activity.current().model<LanguageStatsAllViewModel>()
        // Nothing is seeded, so the week's reading starts at 0.0.
        waitFor("the week's stats") { page.reading() == 0.0 }
        // The sheet that the page's "Words of reading" row opens.
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // This opens the update sheet directly, with the arguments its "Words of reading" row
        // passes: title, metric and the Today interval.
        host.navController.navigate(
            R.id.languageProgressUpdateFragment,
            bundleOf("title" to "Reading", "stat" to LanguageProgressMetric.WordsOfReading, "interval" to LanguageProgressInterval.Today),
        )
        val sheet = activity.current() as DialogFragment
        // 275 is typed into an empty stat, so the server's 275 must come from this entry.
        sheet.requireView().findViewById<EditText>(R.id.inputAmount)!!.setText("275")
        sheet.requireView().findViewById<android.view.View>(R.id.btnSave)!!.performClick()
        waitFor("the stat on the server") { store.today("es").wordsRead == 275.0 }
        // The already open page must pick up the new value without any navigation, while still on
        // the Week period.
        waitFor("the adjusted stat in the week shown") { page.uiState.value.period == LanguageProgressPeriod.Week && page.reading() == 275.0 }
    }

    @Test
    fun aMetricsDetailsShowItsValueAgainstTheGoalAndItsChart() {
        // Today's known words of "es" are set to 40, the value the details must show.
        store.today("es").knownWords = 40
        val activity = home()
        activity.navGraphController.navigate(Destination.Dashboard)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(
            R.id.languageStatsDetailsFragment,
            bundleOf("metric" to LanguageProgressMetric.KnownWords, "period" to LanguageProgressPeriod.Week),
        )
        var state: ProgressUiState? = null
        val model = activity.current().model<LanguageStatsDetailsViewModel>()
        // The collector runs on the Main dispatcher, which under Robolectric advances only when
        // the looper idles, as waitFor does. The job is cancelled once the Loaded state has been
        // seen.
        val job = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch { model.languageStatsDetailsUiState.collect { state = it } }
        waitFor("the details") { state is ProgressUiState.Loaded }
        job.cancel()
        val loaded = state as ProgressUiState.Loaded
        assertEquals(R.string.known_words, loaded.descriptor.title)
        assertEquals(40.0, loaded.value, 0.0)
        // A week gives seven chart entries, and the last carries today's 40 as its daily value.
        assertEquals(listOf(7, 40.0), listOf(loaded.chartEntries.size, loaded.chartEntries.last().daily))
    }

    @Test
    fun aTapOnTheChartSelectsThePointUnderIt() = runBlocking {
        // Five points with values 1 to 5 and labels "day 1" to "day 5".
        val data = ChartData((1..5).map { PointData("day $it", it.toDouble()) })
        // -1 marks that nothing is selected yet.
        val selected = mutableIntStateOf(-1)
        var picked: PointData? = null
        // Five points over 100: half slots of 10 at the ends, inner slots of 26.67.
        for ((x, index) in listOf(0f to 0, 30f to 1, 60f to 2, 100f to 4)) {
            // Each call passes the tap offset and a chart width of 100, and writes the chosen
            // index into selected.
            lineChartSelect(data, { picked = it }, mutableStateOf(Offset(x, 0f)), mutableFloatStateOf(100f), selected)
            assertEquals(index, selected.intValue)
        }
        // The callback keeps the last point picked, which is the one at x = 100.
        assertEquals("day 5", picked?.label)
    }

    @Test
    fun dailyGoalPageSavesAndSendsTheChosenGoal() {
        val activity = home()
        activity.navGraphController.navigate(Destination.Dashboard)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.languageStatsUpdateFragment)
        val model = activity.current().model<LanguageStatsUpdateViewModel>()
        // The goal is set through the page's view model, not through its views.
        model.updateDailyGoal(DailyGoal.Intense)
        // The server keeps the goal in the "es" context, under the key "intense".
        waitFor("the goal on the server") { store.contexts.getValue("es")["intense"] == "Intense" }
        waitFor("the saved goal") { model.dailyGoal.value == DailyGoal.Intense }
    }

    @Test
    fun calendarMarksTheDaysThatMetTheGoal() {
        // Today's known words equal the user's daily goal, so today meets it.
        store.today("es").knownWords = store.user.dailyGoal
        val activity = home()
        activity.navGraphController.navigate(Destination.Dashboard)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.statsCalendarFragment)
        val model = activity.current().model<StatsCalendarViewModel>()
        val today = LocalDate.now()
        waitFor("the month's calendar") { model.calendarDaysFlow.value is CalendarState.Loaded }
        // days is read only after Loaded, so it holds the whole month.
        val days = model.calendarDaysFlow.value.days
        // Every day of the month, those without activity too.
        assertEquals((1..today.lengthOfMonth()).map { today.withDayOfMonth(it) }, days.map { it.date })
        // type takes the reference day as an argument, and today, which meets the goal, must read
        // Streak.
        assertEquals(StreakCalendarType.Streak, days.single { it.date == today }.type(today))
        // Only today was seeded, so every earlier day of the month must read Lost.
        assertTrue(days.filter { it.date.isBefore(today) }.all { it.type(today) == StreakCalendarType.Lost })
    }

    @Test
    fun calendarShowsTheDaysOfTheMonthInItsTitleAfterEachMove() {
        val activity = home()
        activity.navGraphController.navigate(Destination.Dashboard)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.statsCalendarFragment)
        val model = activity.current().model<StatsCalendarViewModel>()
        // months gives the distinct year-months that a state's days fall in.
        fun months(state: CalendarState) = state.days.map { YearMonth.from(it.date) }.distinct()
        // Each month of days shown, with the month of the title at that moment.
        val shown = mutableListOf<Pair<YearMonth, List<YearMonth>>>()
        // An Unconfined collector runs each emission as it arrives, without waiting for the
        // looper, so every Loaded state is recorded, including any that were passed over quickly.
        val job = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Unconfined).launch {
            // The title's month is read at the moment of each emission and paired with the months
            // of that state's days.
            model.calendarDaysFlow.collect { if (it is CalendarState.Loaded) shown += YearMonth.from(model.lessonStateFlow.value) to months(it) }
        }
        val now = YearMonth.now()
        // The title must show the month, and the state must hold exactly that month's days, e.g.
        // 28 to 31 of them, all in that month.
        fun showsTheTitlesMonth(month: YearMonth) = YearMonth.from(model.lessonStateFlow.value) == month && model.calendarDaysFlow.value.let {
            it is CalendarState.Loaded && it.days.size == month.lengthOfMonth() && months(it) == listOf(month)
        }
        waitFor("this month") { showsTheTitlesMonth(now) }
        // One month back, then one month forward again below.
        model.moveMonth(-1)
        waitFor("the month before") { showsTheTitlesMonth(now.minusMonths(1)) }
        model.moveMonth(1)
        waitFor("this month again") { showsTheTitlesMonth(now) }
        job.cancel()
        // Every recorded Loaded state must show only its title's month, so no moment mixes the new
        // title with the old days.
        assertEquals(emptyList<Any>(), shown.filter { (title, days) -> days != listOf(title) })
    }

    @Test
    fun methodPageOpensFromTheStats() {
        val activity = home()
        activity.navGraphController.navigate(Destination.Dashboard)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.torriTraMethodFragment)
        assertTrue(activity.current() is TorriTraMethodFragment)
        // The navigation controller must also report the method page as its current destination.
        assertEquals(R.id.torriTraMethodFragment, host.navController.currentDestination?.id)
    }

    @Test
    fun shareMakesTheImageToSend() {
        val activity = home()
        activity.navGraphController.navigate(Destination.Dashboard)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.statsShareFragment)
        val page = activity.current()
        // showShare turns true once today's progress has loaded.
        waitFor("today's progress") { page.model<StatsShareViewModel>().showShare.value }
        // The share text for a streak of 0.
        assertEquals("I have studied 0 days in a row!", app.getTrackActivityShareText(0))
        page.requireView().findViewById<android.view.View>(R.id.shareButton)!!.performClick()
        // The started activity is a chooser, and its EXTRA_INTENT holds the send intent with the
        // image.
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val image = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.torritra.fileprovider", image.authority)
        // The image is written as a non-empty shared/stats.png in the app's cache.
        assertTrue(java.io.File(app.cacheDir, "shared/stats.png").length() > 0)
    }

    @Test
    fun activityScoreBucketsTheShareOfTheGoal() {
        // Each case is at or next to a bucket's edge: 34 of 100 is still Attention, while 35 is
        // already Ok.
        assertEquals(ActivityScore.Attention, ActivityScore.fromRatio(34.0, 100.0))
        assertEquals(ActivityScore.Ok, ActivityScore.fromRatio(35.0, 100.0))
        assertEquals(ActivityScore.Almost, ActivityScore.fromRatio(75.0, 100.0))
        assertEquals(ActivityScore.Great, ActivityScore.fromRatio(100.0, 100.0))
        // 2024 is a leap year, so its month 2 has 29 days.
        assertEquals(29, 2024.yearMonthDays(2).size)
    }
}
