/*
 * Robolectric UI tests drive the search screen of MainActivity against a BackendServer started at
 * the app's api_base_url. Before each test, an "es" profile is signed in through ProfileStoreImpl,
 * the activity is built, and the library's search icon is tapped to reach a resumed
 * SearchFragment. Tests type queries into the list's EditText row and tap tabs, the sort, the
 * level filter and row controls. They then poll the view model's items, the adapter's current
 * list, files under filesDir or the server's store through waitUntil. Row views exist only after
 * rowViews forces a measure and layout, so every row click goes through it first.
 */
package com.torritra.feature.search

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.PreferenceStoreImpl
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.LearningLevel
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.feature.library.LibraryFragment
import com.torritra.feature.settings.search.SearchFilterSelectionFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The search, opened from the library's search icon, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh server, which
     * stop() shuts down afterwards.
     */
    private val server = BackendServer().start(app.getString(R.string.api_base_url))
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // The login key is the server store's user key, and both writes finish before the activity
        // is built, so the activity starts with this login and profile already stored.
        val store = ProfileStoreImpl(app)
        runBlocking {
            store.updateLogin(Login(key = server.store.user.key))
            store.updateProfile(Profile(id = 1, username = "reader", language = "es"))
        }
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The library must be resumed before its search icon is clicked; single() throws if there
        // is not exactly one LibraryFragment.
        waitUntil { host.childFragmentManager.fragments.any { it is LibraryFragment && it.isResumed } }
        host.childFragmentManager.fragments.filterIsInstance<LibraryFragment>().single().binding.searchIcon.performClick()
        waitUntil { host.childFragmentManager.fragments.any { it is SearchFragment && it.isResumed } }
    }

    @After
    fun stop() = server.stop()

    /**
     * Each round idles the main looper for 16 ms, checks the condition, then sleeps 25 ms so that
     * background work can move on. After 2400 rounds (about 60 s of sleep) it fails. Exceptions in
     * the condition are not caught, so a failing single() ends the test at once.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(2400) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            if (condition()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }

    /**
     * This is a getter, so the host and its fragments are looked up again on every read rather
     * than held across navigation.
     */
    private val host get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /**
     * single() throws when no SearchFragment, or more than one, is attached.
     */
    private val search get() = host.childFragmentManager.fragments.filterIsInstance<SearchFragment>().single()

    /**
     * Reads the current value without waiting; callers poll it through waitUntil.
     */
    private fun rows() = search.viewModel.items.value

    /**
     * Course and lesson rows give their titles, a blacklisted course gives "hidden: " plus its
     * title, and every other row kind is dropped. For example, [Filter, Course "Viaje a Madrid",
     * EmptyItem] gives ["Viaje a Madrid"].
     */
    private fun titles() = rows().mapNotNull {
        when (it) {
            is SearchAdapter.AdapterItem.Lesson -> it.lesson.title
            is SearchAdapter.AdapterItem.Course -> it.course.title
            is SearchAdapter.AdapterItem.CourseBlacklist -> "hidden: " + it.course.title
            else -> null
        }
    }

    /** The list's row views, laid out on a tall screen. */
    private fun rowViews(): List<View> {
        val list = search.binding.recyclerView
        // An exact 1080×5000 measure followed by layout makes the list bind and attach the rows
        // that fit, so its children are the row views; rows beyond 5000 px are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun typeQuery(query: String) {
        // The query field is itself a row of the list, so it only exists once the list has laid it
        // out.
        waitUntil { rowViews().any { it is EditText } }
        val field = rowViews().filterIsInstance<EditText>().single()
        field.setText(query)
        // The search action, not the text change alone, is what submits the query.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun aTypedQueryFindsTheLanguagesLessonsAndCourses() {
        // Before any query, the screen shows 9 titled rows for the language.
        waitUntil { titles().size == 9 }
        typeQuery("perro")
        waitUntil { titles() == listOf("El perro de Luis") }
        typeQuery("madrid")
        // The lesson's text and the course's description hold it; newest (highest id) first.
        waitUntil { titles() == listOf("En la estación", "Viaje a Madrid") }
        // Each row gets its counter.
        waitUntil { rows().filterIsInstance<SearchAdapter.AdapterItem.Course>().single().counter?.lessonsCount == 2 }
    }

    @Test
    fun theTabsTheOrderAndTheLevelsNarrowTheResults() {
        waitUntil { titles().size == 9 }
        // The tabs: all, lessons, courses.
        waitUntil { rowViews().any { it is RecyclerView } }
        // The tabs are a nested RecyclerView row; measure(0, 0) measures it unconstrained in both
        // directions before it is laid out.
        val tabs = rowViews().filterIsInstance<RecyclerView>().single()
        tabs.measure(0, 0)
        tabs.layout(0, 0, 1080, 200)
        // Child 2 is the third tab, courses, which leaves the three course rows.
        tabs.getChildAt(2).performClick()
        waitUntil { titles() == listOf("Mis importaciones", "Viaje a Madrid", "Historias cortas") }
        val filter = rows().filterIsInstance<SearchAdapter.AdapterItem.Filter>().single()
        // With no levels switched off, the filter spans the full range from Beginner1 to
        // Advanced2.
        assertEquals(LearningLevel.Beginner1 to LearningLevel.Advanced2, filter.levels)
        search.onSortClick(app.getString(R.string.sort_position))
        // Sorting by position reverses the earlier order of the same three courses.
        waitUntil { titles() == listOf("Historias cortas", "Viaje a Madrid", "Mis importaciones") }
        // The level selection over the search: levels that are off at either end move the range
        // inwards, to the intermediate course.
        waitUntil { rowViews().any { it.findViewById<View>(R.id.filterView) != null } }
        // The filter row's filterView opens SearchFilterSelectionFragment over the search.
        rowViews().mapNotNull { it.findViewById<View>(R.id.filterView) }.single().performClick()
        waitUntil { host.childFragmentManager.fragments.any { it is SearchFilterSelectionFragment && it.isResumed } }
        val selection = host.childFragmentManager.fragments.filterIsInstance<SearchFilterSelectionFragment>().single()
        val levels = selection.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        // The two lowest and the two highest levels are switched off one at a time. Each click
        // uses the level's ordinal as its row position among the six rows.
        for (level in listOf(LearningLevel.Beginner1, LearningLevel.Beginner2, LearningLevel.Advanced1, LearningLevel.Advanced2)) {
            waitUntil {
                levels.measure(0, 0)
                levels.layout(0, 0, 1080, 2000)
                levels.childCount == 6
            }
            levels.getChildAt(level.ordinal).performClick()
            // Saved, and shown unchecked: the next tap switches its level from the list shown
            waitUntil {
                runBlocking { PreferenceStoreImpl(app).feedLevels().first()["es"]?.get(level) } == false &&
                    !selection.filterViewModel.items.value.single { it.level == level }.isChecked
            }
        }
        waitUntil {
            rows().filterIsInstance<SearchAdapter.AdapterItem.Filter>().single().levels ==
                LearningLevel.Intermediate1 to LearningLevel.Intermediate2
        }
        // Of the three courses, only "Viaje a Madrid" lies in the intermediate range.
        waitUntil { titles() == listOf("Viaje a Madrid") }
    }

    /** The row of the one lesson that the list shows, once the list shows "El perro de Luis" alone. */
    private fun lessonRow(): View {
        // This reads the adapter's currentList, which is what the list binds, rather than the view
        // model's items, which can be ahead of it.
        val adapter = search.searchAdapter
        fun lessons() = adapter.currentList.filterIsInstance<SearchAdapter.AdapterItem.Lesson>()
        waitUntil { lessons().map { it.lesson.title } == listOf("El perro de Luis") }
        // Called for its layout side effect, so that the view holder below exists.
        rowViews()
        return search.binding.recyclerView.findViewHolderForAdapterPosition(adapter.currentList.indexOf(lessons().single()))!!.itemView
    }

    @Test
    fun aLessonsDownloadDownloadsItsAudio() {
        typeQuery("perro")
        val row = lessonRow()
        val lesson = rows().filterIsInstance<SearchAdapter.AdapterItem.Lesson>().single().lesson
        // downloadLayout starts the download; the check below reads tracks/<id>.mp3 in filesDir.
        row.findViewById<View>(R.id.downloadLayout)!!.performClick()
        // The row shows the lesson's audio downloaded.
        waitUntil { rows().filterIsInstance<SearchAdapter.AdapterItem.Lesson>().single().lessonDataDownload?.isDownloaded == true }
        assertTrue(java.io.File(app.filesDir, "tracks/${lesson.id}.mp3").length() > 0)
    }

    @Test
    fun aLessonsBookmarkSavesItAndItsLikeGivesARose() {
        typeQuery("perro")
        val row = lessonRow()
        val id = rows().filterIsInstance<SearchAdapter.AdapterItem.Lesson>().single().lesson.id
        // llText is the row's bookmark control; the server records the lesson as taken.
        row.findViewById<View>(R.id.llText)!!.performClick()
        waitUntil { server.store.lessonStates[id]?.taken == true }
        // priceView gives the rose, which the server reports back in the row's counter.
        row.findViewById<View>(R.id.priceView)!!.performClick()
        // The row's counter comes again with the rose.
        waitUntil { rows().filterIsInstance<SearchAdapter.AdapterItem.Lesson>().single().counter?.roseGiven == true }
    }

    /** The view of [row], once the list shows it. */
    private fun viewOf(row: SearchAdapter.AdapterItem): View {
        rowViews()
        // indexOf matches rows by equals; if the row is not in currentList, no holder is found and
        // !! throws.
        return search.binding.recyclerView.findViewHolderForAdapterPosition(search.searchAdapter.currentList.indexOf(row))!!.itemView
    }

    @Test
    fun aLessonForSaleIsBoughtBeforeItOpens() {
        typeQuery("lluvia")
        // The "lluvia" query must leave lesson 103 as the only lesson row.
        waitUntil { search.searchAdapter.currentList.filterIsInstance<SearchAdapter.AdapterItem.Lesson>().map { it.lesson.id } == listOf(103) }
        viewOf(rows().filterIsInstance<SearchAdapter.AdapterItem.Lesson>().single()).findViewById<View>(R.id.cardView)!!.performClick()
        // Another user's lesson at 50 coins asks first; the purchase then opens it in the reader.
        waitUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The lesson only opens once the purchase dialog has been confirmed.
        waitUntil { host.navController.currentDestination?.id == R.id.lesson_fragment }
        assertTrue(103 in server.store.purchasedLessons)
    }

    @Test
    fun aCoursesDownloadDownloadsItsLessonsAudio() {
        typeQuery("madrid")
        waitUntil { search.searchAdapter.currentList.filterIsInstance<SearchAdapter.AdapterItem.Course>().map { it.course.id } == listOf(11) }
        // A course download fetches the audio of its lessons, 111 and 112.
        viewOf(rows().filterIsInstance<SearchAdapter.AdapterItem.Course>().single()).findViewById<View>(R.id.downloadLayout)!!.performClick()
        waitUntil { listOf(111, 112).all { java.io.File(app.filesDir, "tracks/$it.mp3").length() > 0 } }
    }

    @Test
    fun nothingFoundShowsTheEmptyRowAndABlacklistedCourseIsHidden() {
        typeQuery("zzz")
        // With no match, the list ends in the EmptyItem row and has no titled rows.
        waitUntil { rows().lastOrNull() == SearchAdapter.AdapterItem.EmptyItem }
        assertTrue(titles().isEmpty())
        typeQuery("madrid")
        waitUntil { titles().contains("Viaje a Madrid") }
        // Blacklisting goes straight through the view model; the course stays listed as a
        // CourseBlacklist row rather than disappearing.
        search.viewModel.blacklistCourse(11, "Viaje a Madrid")
        waitUntil { titles() == listOf("En la estación", "hidden: Viaje a Madrid") }
        // Its card takes it off the blacklist again, once the list (diffed off the main thread) shows it.
        waitUntil { rowViews().lastOrNull()?.findViewById<View>(R.id.btnDelete) != null }
        // The blacklisted row is the last one laid out, and its btnDelete undoes the blacklisting.
        rowViews().last().findViewById<View>(R.id.btnDelete)!!.performClick()
        waitUntil { titles() == listOf("En la estación", "Viaje a Madrid") }
        // The server's blacklist for "es" must be empty again, not just the screen.
        assertTrue(server.store.blacklistedCourses["es"].orEmpty().isEmpty())
    }
}
