/*
 * Exercises the vocabulary tab under Robolectric, against a BackendServer whose store is seeded
 * before each test with three Spanish cards and one French card. Signing in writes a login and a
 * profile with "es" as the active language, so only the three Spanish cards may be listed. The
 * saved vocabulary filters are cleared before and after each test, because they persist in
 * settings that all the tests share. Helpers open the tab from the home's bottom navigation, read
 * the terms out of the list's adapter, lay the list out to reach real row views, and drive the
 * filter screens through openFilter, tapRow and backToTab. All waiting goes through waitFor, which
 * idles the main looper and polls the condition.
 */
package com.torritra.feature.vocabulary

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torritra.MainActivity
import com.torritra.core.navigation.Destination
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.datastore.UtilStoreImpl
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.vocabulary.VocabularyCard
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.core.model.vocabulary.VocabularySearchQuery
import com.torritra.core.token.TokenFragment
import com.torritra.feature.settings.vocabulary.VocabularyFilterFragment
import com.torritra.feature.settings.vocabulary.VocabularyFilterSelectionFragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.torritra.core.model.review.ReviewType
import com.torritra.feature.review.ReviewFragment
import org.robolectric.shadows.ShadowDialog
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The vocabulary tab as a user reaches it from the home, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class VocabularyTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A new server is started for each test instance and stopped in stop().
     */
    private val server = BackendServer().start(app.getString(R.string.api_base_url))
    private val store = server.store

    @Before
    fun signIn(): Unit = runBlocking {
        val profiles = ProfileStoreImpl(app)
        profiles.updateLogin(Login(key = store.user.key))
        profiles.updateProfile(Profile(id = 1, username = "reader", language = "es"))
        // "buenos días" is the only Spanish term of more than one word, which the phrase filters
        // below rely on.
        for (term in listOf("casa", "perro", "buenos días")) store.createCard("es", term, emptyMap())
        // A card in another language, so any list showing "maison" has ignored the active
        // language.
        store.createCard("fr", "maison", emptyMap())
        // The filters are kept per language in the app's settings, which the tests share.
        UtilStoreImpl(app).saveVocabularySearchQueries(emptyMap())
    }

    @After
    fun stop() {
        // Clearing again here keeps filters a test saved from reaching the next test.
        runBlocking { UtilStoreImpl(app).saveVocabularySearchQueries(emptyMap()) }
        server.stop()
    }

    /**
     * Up to 1200 tries 25 ms apart, about 30 s, each one after idling the looper. The final assert
     * checks once more and fails with "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(1200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        assertTrue("timed out", condition())
    }

    /** Opens the vocabulary tab of the home. */
    private fun openTab(): Fragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the bottom navigation item navigates to the tab, and the idle below commits
        // that navigation.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.vocabularyFragment
        shadowOf(Looper.getMainLooper()).idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The host's primary navigation fragment is the destination now shown.
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    private fun Fragment.list() = requireView().findViewById<RecyclerView>(com.torritra.feature.vocabulary.R.id.rvVocabulary)!!

    /**
     * Only Content items carry a card, so any other kind of adapter item is left out.
     */
    private fun Fragment.terms(): List<String> {
        val adapter = list().adapter as VocabularyAdapter
        return adapter.currentList.filterIsInstance<VocabularyAdapter.AdapterItem.Content>().map { it.card.term }
    }

    private fun Fragment.viewModel() = ViewModelProvider(this)[VocabularyViewModel::class.java]

    /** The list's row of the card of [term], laid out. */
    private fun Fragment.cardRow(term: String): View {
        val list = list()
        // measure(0, 0) passes unspecified specs, and the layout gives the list room for every row
        // of these short lists. Without a layout, the list has no child views to search.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        // startsWith is used because the row's text may go on past the term.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(com.torritra.feature.vocabulary.R.id.contentTextView)?.text?.startsWith(term) == true }
    }

    private fun View.hasText(text: String): Boolean =
        (this as? TextView)?.text?.toString() == text || (this is ViewGroup && (0 until childCount).any { getChildAt(it).hasText(text) })

    /** Taps the row of the screen's list that shows [text]. */
    private fun Fragment.tapRow(text: String) {
        var row: View? = null
        waitFor {
            // The settings screens name their list either recycler_view or recyclerView, so both
            // ids are tried.
            val list = requireView().findViewById<RecyclerView>(com.torritra.feature.settings.R.id.recycler_view)
                ?: requireView().findViewById(com.torritra.feature.settings.R.id.recyclerView)!!
            // The list is laid out again on each try, because its rows arrive asynchronously.
            list.measure(0, 0)
            list.layout(0, 0, 1080, 4000)
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.hasText(text) }
            row != null
        }
        row!!.performClick()
    }

    /** The vocabulary filters that the tab opened, and the choices of their row [title]. */
    private fun Fragment.openFilter(title: String): Pair<VocabularyFilterFragment, VocabularyFilterSelectionFragment> {
        // Toggling the status tag through the view model is what opens the filters screen in these
        // tests.
        viewModel().onStatusTagToggled()
        lateinit var filters: VocabularyFilterFragment
        waitFor { (parentFragmentManager.primaryNavigationFragment as? VocabularyFilterFragment)?.also { filters = it } != null }
        filters.tapRow(title)
        lateinit var choices: VocabularyFilterSelectionFragment
        // The choices are a child of the filters screen, and the wait also covers their view, so
        // tapRow can find their list.
        waitFor { (filters.childFragmentManager.fragments.firstOrNull() as? VocabularyFilterSelectionFragment)?.takeIf { it.view != null }?.also { choices = it } != null }
        return filters to choices
    }

    /** The tab again, once the filters closed. */
    private fun Fragment.backToTab(): Fragment {
        lateinit var tab: Fragment
        // The tab shown after the filters may be a new instance, so callers replace their
        // reference with this one.
        waitFor { (parentFragmentManager.primaryNavigationFragment as? VocabularyFragment)?.takeIf { it.view != null }?.also { tab = it } != null }
        return tab
    }

    @Test
    fun theTabListsTheActiveLanguagesCardsNarrowedBySearchAndFilter() {
        val tab = openTab()
        // Three cards, because the French one is not listed.
        waitFor { tab.terms().size == 3 }
        assertEquals(setOf("casa", "perro", "buenos días"), tab.terms().toSet())

        // "per" matches only "perro".
        tab.viewModel().onTagSearchTextChanged("per")
        waitFor { tab.terms() == listOf("perro") }

        // The text search is cleared first, so only the Phrases choice narrows the list.
        tab.viewModel().onTagSearchTextChanged("")
        tab.viewModel().onSearchTextChanged(VocabularyAdapter.SelectedContent.Phrases)
        waitFor { tab.terms() == listOf("buenos días") }
    }

    @Test
    fun aLinkToThePhrasesListsTheCardsOfPhrases() {
        val tab = openTab()
        waitFor { tab.terms().size == 3 }
        (tab as VocabularyFragment).navGraphController.navigate(Destination.Vocabulary("phrases"))
        waitFor {
            val shown = tab.parentFragmentManager.primaryNavigationFragment as? VocabularyFragment
            // shown !== tab requires the newly opened fragment, not the tab that was already open.
            shown != null && shown !== tab && shown.view != null && shown.terms() == listOf("buenos días")
        }
        val shown = tab.parentFragmentManager.primaryNavigationFragment as VocabularyFragment
        assertEquals(VocabularyAdapter.SelectedContent.Phrases, shown.viewModel().selectedContent.value)
    }

    @Test
    fun tappingAStatusChangesTheCardOnTheServer() {
        val tab = openTab()
        waitFor { tab.terms().size == 3 }
        tab.cardRow("casa").findViewById<Button>(com.torritra.feature.vocabulary.R.id.familiarStatusButton)!!.performClick()
        // The server's card must now carry the Familiar status value.
        waitFor { store.card("es", "casa")!!.status == CardStatus.Familiar.value }
        // The row names the status, and shows a card made known as known.
        waitFor { tab.cardRow("casa").findViewById<TextView>(com.torritra.feature.vocabulary.R.id.statusTextView)!!.text.toString() == "Familiar" }
        tab.cardRow("casa").findViewById<Button>(com.torritra.feature.vocabulary.R.id.knownStatusButton)!!.performClick()
        // After Known is pressed, only Known is activated, so the two status buttons exclude each
        // other.
        waitFor {
            val row = tab.cardRow("casa")
            row.findViewById<Button>(com.torritra.feature.vocabulary.R.id.knownStatusButton)!!.isActivated &&
                !row.findViewById<Button>(com.torritra.feature.vocabulary.R.id.familiarStatusButton)!!.isActivated
        }
    }

    @Test
    fun aCardsRowOpensItsWordInThePopup() {
        val tab = openTab()
        waitFor { tab.terms().size == 3 }
        // Tapping a card's row opens the word popup as the new primary destination.
        tab.cardRow("perro").performClick()
        var popup: TokenFragment? = null
        waitFor { (tab.parentFragmentManager.primaryNavigationFragment as? TokenFragment)?.also { popup = it } != null }
        // The popup shows the row's card.
        waitFor { popup!!.viewModel.tokenState.value?.term == "perro" }
    }

    @Test
    fun aCardIgnoredInThePopupLeavesTheList() {
        val tab = openTab()
        waitFor { tab.terms().size == 3 }
        tab.cardRow("perro").performClick()
        var popup: TokenFragment? = null
        waitFor { (tab.parentFragmentManager.primaryNavigationFragment as? TokenFragment)?.takeIf { it.view != null }?.also { popup = it } != null }
        waitFor { popup!!.viewModel.tokenState.value?.term == "perro" }
        // The popup's status buttons are found by tags equal to the status values, and this one
        // sets Ignored.
        popup!!.requireView().findViewById<View>(com.torritra.feature.token.R.id.statusView)!!
            .findViewWithTag<View>(CardStatus.Ignored.value)!!.performClick()
        // The tab's list lets it go as the popup hears back from the server.
        waitFor { tab.viewModel().vocabularyItems.value.none { (it as? VocabularyCard)?.term == "perro" } }
        // Popping the popup brings the tab back, possibly as a new instance, which backToTab
        // returns.
        androidx.navigation.fragment.NavHostFragment.findNavController(popup!!).popBackStack()
        val shown = tab.backToTab()
        waitFor { shown.terms().toSet() == setOf("casa", "buenos días") }
    }

    @Test
    fun exportWritesTheListedCardsToAFileAndSharesIt() {
        // A meaning holding both a comma and quotes, to test how the CSV escapes fields.
        store.updateCard(store.card("es", "casa")!!, mapOf("hints" to listOf(mapOf("text" to "house, \"home\""))))
        val tab = openTab()
        waitFor { tab.terms().size == 3 }
        tab.requireView().findViewById<Button>(com.torritra.feature.vocabulary.R.id.btnMore)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The menu is clicked at the position of Export's ordinal, so the menu lists its items in
        // the enum's order.
        ShadowDialog.getLatestDialog().let { it as AlertDialog }.listView.performItemClick(null, VocabularyMenuItem.Export.ordinal, 0)
        val file = File(app.cacheDir, "exports/vocabulary_es.csv")
        var chooser: Intent? = null
        // nextStartedActivity hands out each started intent only once, so the first one seen is
        // kept.
        waitFor { chooser != null || shadowOf(tab.requireActivity()).nextStartedActivity?.also { chooser = it } != null }
        val shared = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        // The file is shared through a content URI of the app's provider, under exports/.
        assertEquals(Uri.parse("content://com.torritra.provider/exports/vocabulary_es.csv"), shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // The first field of each line is the term, and the file must hold exactly the three
        // listed cards.
        assertEquals(setOf("casa", "perro", "buenos días"), file.readLines().map { it.substringBefore(',') }.toSet())
        // A meaning with the separator and quotes stays one field
        assertTrue(file.readLines().first { it.startsWith("casa,") }.startsWith("casa,\"house, \"\"home\"\"\","))
    }

    @Test
    fun reviewOpensTheReviewOfTheListedCards() {
        // Phrases with the tag "hogar" that hold "buenos": the tab lists "buenos días" only.
        for (term in listOf("buenas noches", "muy bien")) store.createCard("es", term, emptyMap())
        // Three cards get the tag "hogar", two of them phrases: "buenos días" and "buenas noches".
        for (term in listOf("casa", "buenos días", "buenas noches")) store.updateCard(store.card("es", term)!!, mapOf("tags" to listOf("hogar")))
        // The filter is saved before the tab opens, so the tab starts narrowed to "hogar".
        runBlocking { UtilStoreImpl(app).saveVocabularySearchQueries(mapOf("es" to VocabularySearchQuery(tags = mutableListOf("hogar")))) }
        val tab = openTab()
        // The three "hogar" cards: casa, buenos días and buenas noches.
        waitFor { tab.terms().size == 3 }
        tab.viewModel().onSearchTextChanged(VocabularyAdapter.SelectedContent.Phrases)
        tab.viewModel().onTagSearchTextChanged("buenos")
        waitFor { tab.terms() == listOf("buenos días") }
        // This button starts a review of what the tab lists.
        tab.requireView().findViewById<Button>(com.torritra.feature.vocabulary.R.id.button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val review = tab.parentFragmentManager.primaryNavigationFragment as ReviewFragment
        assertEquals(ReviewType.VocabularyPhrases, review.requireArguments().getSerializable("reviewType"))
        waitFor { review.viewModel.cards.value.isNotEmpty() }
        // The review holds only the one listed card, not every phrase or every "hogar" card.
        assertEquals(setOf("buenos días"), review.viewModel.cards.value.map { it.card.term }.toSet())
    }

    @Test
    fun closingTheFiltersListsTheCardsFromTheTop() {
        // With the three seeded cards, 23 in all.
        repeat(20) { store.createCard("es", "palabra$it", emptyMap()) }
        var tab = openTab()
        // A page holds 20 cards.
        waitFor { tab.terms().size == 20 }
        // Exact specs of 1080 × 400 fit only a few rows, so scrolling changes the first visible
        // position.
        fun firstShown(scrollTo: Int? = null): Int {
            val list = tab.list()
            scrollTo?.let { list.scrollToPosition(it) }
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 400)
            return (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        }
        // Scrolls to the end of the 20 listed cards, so the check below sees a position past 0.
        firstShown(20)
        assertTrue(firstShown() > 0)
        // Choosing a sort closes the filters.
        tab.openFilter("Sort by").second.tapRow("Newest")
        tab = tab.backToTab()
        // The last card created, palabra19, must come first, with the list back at its top.
        waitFor { tab.terms().firstOrNull() == "palabra19" && firstShown() == 0 }
    }

    @Test
    fun thePageIndexOpensThePagesToPickAnother() {
        repeat(20) { store.createCard("es", "palabra$it", emptyMap()) }
        val tab = openTab()
        val index = tab.requireView().findViewById<TextView>(com.torritra.feature.vocabulary.R.id.pages)!!
        // The index shows the page listed, then the number of pages.
        waitFor { tab.terms().size == 20 && index.text.toString() == "1/2" }
        index.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Item 1 of the dialog is the second page.
        ShadowDialog.getLatestDialog().let { it as AlertDialog }.listView.performItemClick(null, 1, 1)
        // The second page holds the remaining 23 − 20 = 3 cards.
        waitFor { tab.terms().size == 3 && index.text.toString() == "2/2" }
    }

    @Test
    fun aRowWithoutMeaningsBoundAgainToACardWithMeaningsShowsThem() {
        // perro gets one meaning, "dog"; casa stays without any.
        store.updateCard(store.card("es", "perro")!!, mapOf("hints" to listOf(mapOf("locale" to "en", "text" to "dog"))))
        val tab = openTab()
        waitFor { tab.terms().size == 3 }
        val list = tab.list()
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        val adapter = list.adapter as VocabularyAdapter
        fun position(term: String) = adapter.currentList.indexOfFirst { (it as? VocabularyAdapter.AdapterItem.Content)?.card?.term == term }
        // The row of a card without meanings, as the list recycles it for another card
        val holder = list.findViewHolderForAdapterPosition(position("casa"))!!
        // casa's row is bound again to perro, the way the list reuses a row for another card.
        adapter.onBindViewHolder(holder, position("perro"))
        // The examples list must show again after an earlier binding to a card without meanings.
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(com.torritra.feature.vocabulary.R.id.examplesRecyclerView)!!.visibility)
    }

    @Test
    fun theBackButtonLeavesTheTab() {
        val tab = openTab()
        // The controller is taken before the click, which leaves the tab.
        val navController = (tab.parentFragment as NavHostFragment).navController
        tab.requireView().findViewById<Button>(com.torritra.feature.vocabulary.R.id.btnBack)!!.performClick()
        waitFor { navController.currentDestination?.id == R.id.homeFragment }
    }

    @Test
    fun theAddScreenCreatesACardAndRefusesAnEmptyTerm() {
        val tab = openTab()
        waitFor { tab.terms().size == 3 }

        tab.requireView().findViewById<Button>(com.torritra.feature.vocabulary.R.id.btnAdd)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The add sheet is shown as the tab's child, and single() requires exactly one of it.
        val empty = tab.childFragmentManager.fragments.filterIsInstance<VocabularyAddFragment>().single()
        empty.requireView().findViewById<Button>(com.torritra.feature.vocabulary.R.id.btnSave)!!.performClick()
        // The sheet says why the server refused the empty term.
        val field = empty.requireView().findViewById<EditText>(com.torritra.feature.vocabulary.R.id.etTerm)!!
        // The error shown is the server's message for a blank term.
        waitFor { field.error?.toString() == "This field may not be blank." }
        // No card with an empty term reached the server.
        assertNull(store.card("es", ""))
        // Refresh looks the typed term up: "casa" has a card already.
        field.setText("casa")
        empty.requireView().findViewById<Button>(com.torritra.feature.vocabulary.R.id.btnRefresh)!!.performClick()
        val suggestions = empty.requireView().findViewById<TextView>(com.torritra.feature.vocabulary.R.id.tvSuggestions)!!
        // Refresh reports that casa already has a card.
        waitFor { suggestions.text.startsWith("Already in your vocabulary") }
        empty.dismiss()

        // A fresh sheet, shown directly on the tab, to add a new term.
        val sheet = VocabularyAddFragment().also { it.show(tab.childFragmentManager, null) }
        shadowOf(Looper.getMainLooper()).idle()
        sheet.requireView().findViewById<EditText>(com.torritra.feature.vocabulary.R.id.etTerm)!!.setText("gato")
        sheet.requireView().findViewById<Button>(com.torritra.feature.vocabulary.R.id.btnSave)!!.performClick()
        waitFor { store.card("es", "gato") != null }
        // The sheet closes, the tab lists the new term, and the term opens in the word popup.
        waitFor { tab.childFragmentManager.fragments.none { it === sheet } }
        // Advancing the clock 200 ms runs delayed work, which includes the navigation to the
        // popup.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        val nav = (tab.requireActivity().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        waitFor { nav.currentDestination?.id == R.id.tokenFragment }
        // The popup was opened with the new term in its arguments.
        assertEquals("gato", com.torritra.core.token.TokenFragmentArgs.fromBundle(nav.currentBackStackEntry!!.arguments!!).popupData.term)
        nav.popBackStack()
        // The host's current fragment is looked up again, since the tab shown after the pop may be
        // a new instance.
        waitFor { "gato" in (tab.requireActivity().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!.terms() }
    }

    @Test
    fun theFiltersSelectAndOrderTheTabsCards() {
        // casa has the tag "hogar" and is Familiar, perro is Familiar, and "buenos días" has
        // neither.
        store.updateCard(store.card("es", "casa")!!, mapOf("tags" to listOf("hogar"), "status" to CardStatus.Familiar.value))
        store.updateCard(store.card("es", "perro")!!, mapOf("status" to CardStatus.Familiar.value))
        var tab = openTab()
        waitFor { tab.terms().size == 3 }

        // Tags are picked one by one; the choices' toolbar closes the filters.
        var tags = tab.openFilter("Tags").second
        tags.tapRow("hogar")
        // The clear button appears once a tag is selected.
        waitFor { tags.requireView().findViewById<View>(com.torritra.feature.settings.R.id.btnClear)!!.visibility == View.VISIBLE }
        // The choices' toolbar closes the filters.
        tags.requireView().findViewById<View>(com.torritra.feature.settings.R.id.viewToolbar)!!.performClick()
        tab = tab.backToTab()
        waitFor { tab.terms() == listOf("casa") }
        tags = tab.openFilter("Tags").second
        // "All" clears the tag selection, which hides the clear button.
        tags.tapRow("All")
        waitFor { tags.requireView().findViewById<View>(com.torritra.feature.settings.R.id.btnClear)!!.visibility != View.VISIBLE }
        tags.requireView().findViewById<View>(com.torritra.feature.settings.R.id.viewToolbar)!!.performClick()
        tab = tab.backToTab()
        // Without a tag, all three cards are back, in alphabetical order.
        waitFor { tab.terms() == listOf("buenos días", "casa", "perro") }
        tab.openFilter("Sort by").second.tapRow("Newest")
        tab = tab.backToTab()
        // Newest puts them in the reverse of the order they were created in setup.
        waitFor { tab.terms() == listOf("buenos días", "perro", "casa") }

        // One status, then a course and its lesson: each choice closes the filters.
        tab.openFilter("Status").second.tapRow("Familiar")
        // Status choices close the filters on their own.
        tab = tab.backToTab()
        // The two Familiar cards, casa and perro.
        waitFor { tab.terms().toSet() == setOf("casa", "perro") }
        tab.openFilter("Course").second.tapRow("Historias cortas")
        tab = tab.backToTab()
        tab.openFilter("Lesson").second.tapRow("El perro de Luis")
        tab = tab.backToTab()
        // With the Familiar status, the course and the lesson together, only perro is left.
        waitFor { tab.terms() == listOf("perro") }
    }
}
