/*
 * Walks through the first run: sign-in by email link, Google, Facebook, a code or a sign-up,
 * against a BackendServer whose store holds the user, the sent links and the profile. The tests
 * that use MainActivity clear or set the login in ProfileStoreImpl first, because the activity
 * routes on the stored key. After that, each step is awaited through waitFor and await, which idle
 * the main looper between checks. The other tests drive the onboarding view models directly. The
 * daily-goal and dictionary-locale tests check what was stored, and the library test builds the
 * network and repository stack by hand to see the first shelves filled.
 */
package com.torritra.feature.onboarding

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.achievements.DailyGoal
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.repository.LanguageRepositoryImpl
import com.torritra.core.data.repository.LibraryRepository
import com.torritra.core.datastore.PreferenceStoreImpl
import com.torritra.core.datastore.UtilStoreImpl
import com.torritra.core.model.LearningLevel
import com.torritra.core.network.NetworkModule
import com.torritra.core.network.interceptors.PostInterceptor
import com.torritra.core.session.UserSessionViewModelDelegateImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withTimeoutOrNull
import shelves.shelfLessonsKey
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.feature.onboarding.dailygoal.OnboardingDailyGoalViewModel
import com.torritra.feature.onboarding.magiclink.EmailLoginFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import registration.RegistrationErrorState

/** The first run, from MainActivity against the backend stand-in: sign-in by email link, then the onboarding. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(app.getString(R.string.api_base_url))
    /**
     * Shared by every test for writing the login and profile before the activity starts and for
     * reading them back after.
     */
    private val profiles = ProfileStoreImpl(app)

    @After
    fun stop() = server.stop()

    /**
     * Looks the nav host up anew on each call, so it follows the controller's current activity.
     */
    private fun navController(controller: ActivityController<MainActivity>): NavController =
        (controller.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /**
     * The most recently added child fragment of the nav host, which the tests take as the screen
     * on show.
     */
    private fun screen(controller: ActivityController<MainActivity>) =
        (controller.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.fragments.last()

    /**
     * Polls `value` until it gives non-null, and returns that value. An exception counts as null
     * through runCatching, so a cast like `as EmailLoginFragment`, made while another screen still
     * shows, is simply retried.
     */
    private fun <T> await(value: () -> T?): T {
        var result: T? = null
        waitFor { runCatching(value).getOrNull().also { result = it } != null }
        return result!!
    }

    /**
     * Up to 1200 rounds of idling and a 20 ms sleep, so about 24 seconds plus the idling time. The
     * final assertTrue tests the condition once more and fails with "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(1200) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    @Test
    fun aUserWithoutKeySignsInByEmailLinkAndStartsTheOnboarding() {
        // A Login with no key, so the app opens at the email sign-in.
        runBlocking { profiles.updateLogin(Login()) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val nav = navController(controller)
        waitFor { nav.currentDestination?.id == R.id.emailLoginFragment }
        val activity = controller.get()
        val email = activity.requireViewById<EditText>(R.id.text)
        val button = activity.requireViewById<Button>(R.id.button)

        // A malformed address is refused and sends nothing.
        email.setText("reader-at-example")
        button.performClick()
        waitFor { activity.requireViewById<TextInputLayout>(R.id.textInputLayout).error != null }
        assertEquals(app.getString(R.string.email_validation_error), activity.requireViewById<TextInputLayout>(R.id.textInputLayout).error)
        // The empty outbox shows that no link was sent for the refused address.
        assertTrue(server.store.outbox.isEmpty())

        email.setText(server.store.user.email)
        button.performClick()
        waitFor { nav.currentDestination?.id == R.id.checkEmailFragment }
        // The newest entry in the server's outbox is the link sent for the valid address.
        val link = server.store.outbox.last()

        // The link opens the app with its code, which gives the key; the onboarding's daily goal follows.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        waitFor { nav.currentDestination?.id == R.id.onboardingDailyGoalFragment }
        assertEquals(server.store.user.key, runBlocking { profiles.loginFlow().first().key })
        // Home sits below the daily goal on the back stack, so going back from the onboarding
        // leads home.
        assertEquals(R.id.homeFragment, nav.previousBackStackEntry?.destination?.id)
    }

    /** MainActivity without a key, at the email sign-in; and the sign-in screen's view model. */
    private fun signInScreen(): Pair<ActivityController<MainActivity>, AuthenticationViewModel> {
        runBlocking { profiles.updateLogin(Login()) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { navController(controller).currentDestination?.id == R.id.emailLoginFragment }
        // With the fragment as owner, the provider returns the AuthenticationViewModel that
        // belongs to that screen, so the tests act on the screen's own instance.
        return controller to ViewModelProvider(await { screen(controller) as EmailLoginFragment })[AuthenticationViewModel::class.java]
    }

    /**
     * Shared by the Google and Facebook tests: the click alone is expected to end at the daily
     * goal, with the server user's key stored.
     */
    private fun signsInWith(button: Int) {
        val (controller, _) = signInScreen()
        controller.get().requireViewById<Button>(button).performClick()
        waitFor { navController(controller).currentDestination?.id == R.id.onboardingDailyGoalFragment }
        assertEquals(server.store.user.key, runBlocking { profiles.loginFlow().first().key })
    }

    @Test
    fun aUserSignsInWithGoogleAndStartsTheOnboarding() = signsInWith(R.id.googleButton)

    @Test
    fun aUserSignsInWithFacebookAndStartsTheOnboarding() = signsInWith(R.id.facebookButton)

    @Test
    fun aCodeThatIsNotValidSignsNobodyInAndSaysWhy() {
        val viewModel = signInScreen().second
        viewModel.signInWithCode("not-a-code")
        waitFor { viewModel.statusFlow.value == DataResource.Status.ERROR }
        // The error channel is expected to carry the server's message for a rejected code.
        assertEquals("This code is not valid or was used already.", runBlocking { viewModel.loginErrorChannel.receive() }.detail)
        assertNull(viewModel.loginFlow.value)
        // Neither the view model nor the store gains a key.
        assertNull(runBlocking { profiles.loginFlow().first() }.key)
    }

    @Test
    fun aSignUpThatTheServerRefusesSaysWhichFieldsAreWrong() {
        val viewModel = signInScreen().second
        viewModel.register("Robin", "Reader", server.store.user.email, "secret", "ES", "en", 1, "en", "es", null, null)
        // The server's word on the fields comes after the status.
        waitFor { runBlocking { viewModel.registrationErrors.first() }.emailError != 0 }
        // The expected state names R.string.email_taken as the email error.
        assertEquals(RegistrationErrorState(0, R.string.email_taken, 2), runBlocking { viewModel.registrationErrors.first() })
        assertEquals(DataResource.Status.ERROR, viewModel.registerStatus.value)

        // An address the server does not yet hold is accepted. Signing in with it then stores the
        // server user's key.
        viewModel.register("Sam", "Smith", "sam@example.org", "secret", "ES", "en", 1, "en", "es", null, null)
        waitFor { viewModel.registerStatus.value == DataResource.Status.SUCCESS }
        viewModel.signIn("sam@example.org", "secret")
        waitFor { viewModel.loginFlow.value != null }
        assertEquals(server.store.user.key, runBlocking { profiles.loginFlow().first().key })
    }

    @Test
    fun theOnboardingsLastPageReadiesTheLibrarysFirstShelves() {
        runBlocking {
            profiles.updateLogin(Login(key = server.store.user.key))
            profiles.updateProfile(Profile(id = 1, username = "reader", language = "es"))
        }
        // The app's own NetworkModule builds the API client. PostInterceptor reads the stored
        // login from `profiles`, and the language contexts go to an in-memory Room database.
        val moshi = NetworkModule.moshi()
        val scope = CoroutineScope(Dispatchers.IO)
        val api = NetworkModule.apiService(NetworkModule.retrofit(app, NetworkModule.okHttpClient(PostInterceptor(profiles, scope)), moshi))
        val session = UserSessionViewModelDelegateImpl(profiles, scope).apply { languageRepository = LanguageRepositoryImpl(api, profiles, androidx.room.Room.inMemoryDatabaseBuilder(app, com.torritra.core.database.TorriTraDatabase::class.java).build().languageContextDao()) }
        // Refreshing first gives the session the profile's language before the library is prepared
        // for it.
        runBlocking { session.languageRepository.refresh() }
        val library = LibraryRepository(api, UtilStoreImpl(app))
        val preferences = PreferenceStoreImpl(app)
        // initLibrary works on Dispatchers.IO, so the results are polled for below.
        OnboardingFinishViewModel(session, preferences, library, Dispatchers.IO).initLibrary()
        val shelves = await { runBlocking { library.getShelves("es", null).first().takeIf { it.isNotEmpty() } } }
        // The first three shelves' items are kept (the first one's, the user's own lessons, are none).
        waitFor { shelves.take(3).all { runBlocking { withTimeoutOrNull(50) { library.libraryItemsFlow("es", 1, it.shelfLessonsKey(it.findTab()), "").first() } } != null } }
        assertTrue(runBlocking { library.libraryItemsFlow("es", 1, shelves[1].shelfLessonsKey(shelves[1].findTab()), "").first() }.isNotEmpty())
        // The levels were seeded from the language's (all of them).
        assertEquals(LearningLevel.entries.associateWith { true }, runBlocking { preferences.feedLevels().first()["es"] })
    }

    @Test
    fun theDailyGoalIsSaved() {
        // Built without the activity, since only the stored goal and the coins are checked.
        val viewModel = OnboardingDailyGoalViewModel(PreferenceStoreImpl(app), profiles)
        viewModel.save(DailyGoal.Intense)
        waitFor { viewModel.coins.value == DailyGoal.Intense.coins }
        assertEquals(DailyGoal.Intense.name, runBlocking { PreferenceStoreImpl(app).dailyGoal().first() })
    }

    @Test
    fun theDictionaryLocaleIsChosenThenTheAchievePageShows() {
        runBlocking {
            profiles.updateLogin(Login(key = server.store.user.key))
            profiles.updateProfile(Profile(id = 1, username = "reader", language = "es", dictionaryLocales = listOf("en")))
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val nav = navController(controller)
        nav.navigate(R.id.onboardingDictionaryLocaleFragment)
        val locales = await { (screen(controller) as OnboardingDictionaryLocaleFragment).requireView() }.requireViewById<RecyclerView>(R.id.recyclerView)
        // Each locale row's first child is the TextView that carries the language name; the wait
        // ends once the "French" row is laid out.
        waitFor { (0 until locales.childCount).any { (locales.getChildAt(it) as ViewGroup).getChildAt(0).let { v -> (v as TextView).text == "French" } } }
        (0 until locales.childCount).map { locales.getChildAt(it) }.first { ((it as ViewGroup).getChildAt(0) as TextView).text == "French" }.performClick()

        waitFor { nav.currentDestination?.id == R.id.onboardingAchieveFragment }
        // The chosen locale goes first and the earlier "en" stays after it, while the server
        // profile records only "fr".
        assertEquals(listOf("fr", "en"), runBlocking { profiles.profile().first() }.dictionaryLocales)
        assertEquals("fr", server.store.profile["dictionary_locale"])
        val achieve = await { (screen(controller) as OnboardingAchieveFragment).requireView() }
        val recycler = achieve.requireViewById<RecyclerView>(R.id.recycler)
        // The achieve page shows three rows, the first one titled with the goal-set string.
        waitFor { recycler.childCount == 3 }
        assertEquals(app.getString(R.string.onboarding_achieve_title_goal_set), (recycler.adapter as OnboardingAchieveAdapter).items[0].item.title)
        achieve.requireViewById<Button>(R.id.button).performClick()
        waitFor { nav.currentDestination?.id == R.id.homeFragment }
    }
}
