package com.torritra.feature.challenges.bookchallenge

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.core.os.bundleOf
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.navigation.fragment.NavHostFragment
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The book-challenge chooser and its courses page against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BookChallengeChooserTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @After
    fun stop() = server.stop()

    private fun await(what: String, until: () -> Boolean) {
        val end = System.currentTimeMillis() + 40_000
        while (!until()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /** The course rows of the page's Compose content (clickable, with a text, not the search field), by their texts. */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun BookChallengeCoursesFragment.courseRows(): List<Pair<List<String>, SemanticsNode>> {
        val root = requireView().findViewById<ComposeView>(R.id.composeView)!!.getChildAt(0) as RootForTest
        root.measureAndLayoutForTest()
        return root.semanticsOwner.getAllSemanticsNodes(true)
            .filter { SemanticsActions.OnClick in it.config && SemanticsProperties.EditableText !in it.config }
            .map { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } to node }
            .filter { it.first.isNotEmpty() }
    }

    /**
     * Picks the language's book challenge, opens its courses page from the home and clicks the
     * course [book] there; what the page hands back is the book chosen in the chooser, which
     * joins with it, or changes to it when [isJoined].
     */
    private fun choose(activity: MainActivity, isJoined: Boolean, book: String) {
        val extras = MutableCreationExtras(activity.defaultViewModelCreationExtras).apply {
            set(DEFAULT_ARGS_KEY, bundleOf("isJoined" to isJoined))
        }
        val model = ViewModelProvider(activity.viewModelStore, activity.defaultViewModelProviderFactory, extras)
            .get("$isJoined", BookChallengeChooserParentViewModel::class.java)
        await("the book challenge") { model.challengeState.value != null }
        val challenge = model.challengeState.value!!
        assertEquals("es-book", challenge.code)

        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val chooserEntry = host.navController.currentBackStackEntry!!
        host.navController.navigate(
            R.id.bookChallengeCoursesFragment,
            BookChallengeCoursesFragmentArgs(challenge.id, challenge.language!!, null, BookCourseType.Library.value).toBundle(),
        )
        ShadowLooper.idleMainLooper()
        val page = host.childFragmentManager.primaryNavigationFragment as BookChallengeCoursesFragment
        await("the courses") { page.courseRows().size == 2 }
        assertEquals(listOf("Historias cortas", "Viaje a Madrid"), page.courseRows().map { it.first.single() })
        page.courseRows().single { book in it.first }.second.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
        assertEquals(chooserEntry, host.navController.currentBackStackEntry)

        // The chooser page (out of the build) takes the page's result into the chooser's state.
        val result = chooserEntry.savedStateHandle
        model.bookState.updateState(
            model.bookState.uiState().value.copy(
                collectionId = result["collectionId"],
                courseType = BookCourseType.entries.single { it.value == result.get<String>("courseType") },
            ),
        )
        runBlocking { model.joinOrChangeBook() }
    }

    @Test
    fun choosesTheBookOnTheCoursesPageAndChangesIt() {
        runBlocking {
            ProfileStoreImpl(app).updateLogin(Login(key = server.store.user.key))
            ProfileStoreImpl(app).updateProfile(Profile(language = "es"))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        choose(activity, isJoined = false, book = "Historias cortas")
        assertEquals(10, server.store.memberships["es-book"]?.book)
        choose(activity, isJoined = true, book = "Viaje a Madrid")
        assertEquals(11, server.store.memberships["es-book"]?.book)
    }
}
