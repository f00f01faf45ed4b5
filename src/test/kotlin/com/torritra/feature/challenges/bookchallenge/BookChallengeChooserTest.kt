package com.torritra.feature.challenges.bookchallenge

import androidx.core.os.bundleOf
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.MutableCreationExtras
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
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

/** The book-challenge chooser against the backend stand-in. */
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
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** Joins the book challenge with the course [book], or changes to it when [isJoined]. */
    private fun choose(activity: MainActivity, isJoined: Boolean, book: Int) {
        val extras = MutableCreationExtras(activity.defaultViewModelCreationExtras).apply {
            set(DEFAULT_ARGS_KEY, bundleOf("isJoined" to isJoined))
        }
        val model = ViewModelProvider(activity.viewModelStore, activity.defaultViewModelProviderFactory, extras)
            .get("$isJoined", BookChallengeChooserParentViewModel::class.java)
        await("the book challenge") { model.challengeState.value != null }
        assertEquals("es-book", model.challengeState.value?.code)
        model.bookState.updateState(model.bookState.uiState().value.copy(collectionId = book, courseType = BookCourseType.Library))
        runBlocking { model.joinOrChangeBook() }
    }

    @Test
    fun joinsWithABookAndChangesIt() {
        runBlocking {
            ProfileStoreImpl(app).updateLogin(Login(key = server.store.user.key))
            ProfileStoreImpl(app).updateProfile(Profile(language = "es"))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        choose(activity, isJoined = false, book = 10)
        assertEquals(10, server.store.memberships["es-book"]?.book)
        choose(activity, isJoined = true, book = 11)
        assertEquals(11, server.store.memberships["es-book"]?.book)
    }
}
