/*
 * Drives MainActivity under Robolectric to check that the cards button in the reader's review menu
 * opens the review screen. A BackendServer is started at the app's api_base_url string when the
 * test instance is built. The @Before step writes the server user's key and a Spanish profile into
 * the profile store, and @After stops the server. The reader and the menu fill in asynchronously,
 * so each step polls with waitFor, which runs pending main-looper work between checks.
 */
package com.torritra.feature.reader.settings

import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.TorriTraApp
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.review.ReviewType
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.feature.reader.ReaderFragment
import com.torritra.feature.review.ReviewFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The lesson's review menu in the running reader, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LessonReviewMenuTest {
    private val app = RuntimeEnvironment.getApplication() as TorriTraApp
    /**
     * A new server is started for each test, because JUnit builds a new instance of the class for
     * every test method.
     */
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @Before
    fun signIn() = runBlocking {
        ProfileStoreImpl(app).run {
            updateLogin(Login(key = server.store.user.key))
            updateProfile(Profile(language = "es"))
        }
    }

    @After
    fun stop() = server.stop()

    private fun waitFor(condition: () -> Boolean) {
        // The loop allows up to 4000 rounds of a 10 ms sleep, about 40 s plus looper time, before
        // error throws. The condition is checked before each idle, so a condition that is already
        // true returns without running posted work.
        repeat(4000) {
            if (condition()) return
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        error("Timed out")
    }

    @Test
    fun theMenusCardsButtonOpensTheReviewOfTheLessonsCards() {
        server.store.createCard("es", "café", emptyMap())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
        waitFor { host.childFragmentManager.primaryNavigationFragment is ReaderFragment }
        val reader = host.childFragmentManager.primaryNavigationFragment as ReaderFragment
        // The view must exist and the count must equal the one card created above before the menu
        // button is clicked.
        waitFor { reader.view != null && reader.viewModel.cardsCount.value == 1 }

        reader.binding.reviewMenuButton.performClick()
        fun menu() = reader.childFragmentManager.findFragmentByTag(LessonReviewMenuFragment::class.java.name)
        waitFor { menu()?.view != null }
        val cardsButton = menu()!!.requireView().findViewById<android.widget.Button>(R.id.cardsButton)!!
        // The label ends with "(1)" once the menu has the count of the lesson's one card. Clicking
        // it before then is not checked.
        waitFor { cardsButton.text.endsWith("(1)") }
        cardsButton.performClick()

        waitFor { host.childFragmentManager.primaryNavigationFragment is ReviewFragment }
        val review = host.childFragmentManager.primaryNavigationFragment!!.requireArguments()
        assertEquals(101, review.getInt("lessonId"))
        // The review screen gets the lesson's id and ReviewType.All as its arguments.
        assertEquals(ReviewType.All, review.getSerializable("reviewType"))
    }
}
