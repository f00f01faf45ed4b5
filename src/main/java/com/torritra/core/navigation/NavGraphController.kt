package com.torritra.core.navigation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.navOptions
import com.torritra.R
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.model.token.TokenControllerType
import com.torritra.core.model.token.TokenType
import com.torritra.core.token.TokenFragmentArgs
import com.torritra.core.token.TokenPopupData
import com.torritra.core.token.TokenViewState
import com.torritra.core.ui.navigateSafely
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** What sends the app to a destination. */
interface Router {
    fun navigate(destination: Destination)
}

/** Where a destination leads: a screen of the navigation graph, or a page outside the app. */
sealed class NavTarget {
    data class Screen(val destinationId: Int, val arguments: Bundle? = null) : NavTarget()
    data class Web(val url: String) : NavTarget()
}

/**
 * The app's navigator: screens hand it destinations and directions, and it moves the home's
 * navigation graph (MainActivity attaches its controller).
 */
@Singleton
class NavGraphController @Inject constructor(
    private val languageRepository: LanguageRepository,
    private val applicationScope: CoroutineScope,
) : Router {

    private var navController: NavController? = null
    private var languageCode: String? = null
    /** A link's destination in another language, that opens once the active language is its own. */
    private var wrapped: Destination.Wrapped? = null
    private val tabEvents = mutableEventFlow<Destination>()

    fun attach(controller: NavController) {
        navController = controller
    }

    fun detach(controller: NavController) {
        if (navController === controller) navController = null
    }

    override fun navigate(destination: Destination) {
        // Back from the screen that sent it, on that screen's own controller.
        if (destination is Destination.Screen) {
            destination.navController.navigateUp()
            return
        }
        // A link in another language switches the active language first, as the language selector
        // does; its destination opens once the switch has come (onLanguageChanged).
        if (destination is Destination.Wrapped) {
            if (destination.languageCode == languageCode) return navigate(destination.destination)
            wrapped = destination
            applicationScope.launch { languageRepository.setActiveLanguage(destination.languageCode) }
            return
        }
        // A link's search word goes to the search first; the library is the home under it.
        if (destination is Destination.Chained) {
            navigate(Destination.Search(destination.query))
            if (destination.destination != Destination.Library) navigate(destination.destination)
            return
        }
        val controller = navController ?: return
        when (val target = route(destination)) {
            is NavTarget.Screen -> controller.navigate(target.destinationId, target.arguments, options(target.destinationId))
            is NavTarget.Web -> try {
                controller.context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(target.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (e: ActivityNotFoundException) {
                // No browser on the device: the link stays unopened.
            }
            // A playlist to show is the playlists tab's to handle (navigationEvents).
            null -> if (destination is Destination.SelectPlaylist) tabEvents.tryEmit(destination)
        }
    }

    /**
     * The home is on the back stack once: going home leaves the screens over it. The sign-in (a
     * link without a login) replaces the whole back stack, as after Log out.
     */
    private fun options(destinationId: Int) = when (destinationId) {
        R.id.homeFragment -> navOptions { popUpTo(R.id.homeFragment); launchSingleTop = true }
        R.id.emailLoginFragment -> navOptions { popUpTo(R.id.nav_graph) { inclusive = true } }
        else -> null
    }

    /** The routes that no destination of the graph shows, for the screen that shows them in its place. */
    val routeEvents = mutableEventFlow<Route>()

    fun navigate(route: Route) {
        val target = route(route) ?: run {
            routeEvents.tryEmit(route)
            return
        }
        // The sign-in after Log out replaces the whole back stack, as for a user without a key (MainActivity).
        val options = if (route is Route.Logout) navOptions { popUpTo(R.id.homeFragment) { inclusive = true } } else null
        navController?.navigate(target.destinationId, target.arguments, options)
    }

    fun navigate(directions: NavDirections) {
        navController?.navigateSafely(directions, null)
    }

    fun navigateToLesson(lessonId: Int) = navigate(Destination.Lesson(lessonId))

    fun navigateToCourse(courseId: Int) = navigate(Destination.Course(courseId))

    fun openSearch() = navigate(Destination.Search(null))

    /** Opens a tab of the home, keeping each tab's own back stack. */
    fun openTab(tabId: Int) {
        val controller = navController ?: return
        controller.navigate(tabId, null, navOptions {
            popUpTo(controller.graph.startDestinationId) { saveState = true }
            launchSingleTop = true
            restoreState = true
        })
    }

    /** The tabs' events: ResetTab after the active language changed, for the tab to start over. */
    fun tabEvents(): Flow<Destination> = tabEvents

    private val destinationEvents = mutableEventFlow<Destination>()

    /** The destinations that the showing screen opens itself (a shelf, a web page in the app). */
    fun routeEvents(): Flow<Destination> = destinationEvents

    /** Hands [destination] to the showing screen, through [routeEvents]. */
    fun post(destination: Destination) {
        destinationEvents.tryEmit(destination)
    }

    /** The destinations that a screen handles itself, as the playlists tab follows them. */
    fun navigationEvents(): Flow<Destination> = tabEvents

    /**
     * The active language is [languageCode] now. After a switch (not on the first language, nor
     * when the same one comes again), the home is left alone on the back stack (no screen of the
     * other language under it), back on its first tab, and the tabs reset. A
     * link's destination that waited for this language opens then.
     */
    fun onLanguageChanged(languageCode: String) {
        val previous = this.languageCode
        this.languageCode = languageCode
        if (previous != null && previous != languageCode) {
            navController?.let { while (it.previousBackStackEntry != null && it.popBackStack()) {} }
            tabEvents.tryEmit(Destination.ResetTab)
        }
        wrapped?.takeIf { it.languageCode == languageCode }?.let { wrapped = null; navigate(it.destination) }
    }

    // Vocabulary
    fun navigateToVocabularyStats() = navigate(Destination.Dashboard)

    /** The vocabulary filters of the active language ([arguments]). */
    fun navigateToVocabularySettings(arguments: String) {
        navController?.navigate(R.id.vocabularyFilterFragment)
    }

    /** Leaves the screen shown, as a screen that is done asks. */
    fun navigateUp() {
        navController?.navigateUp()
    }

    fun navigateToSearchWords(query: String) = navigate(Destination.Search(query))

    /** A card's word: the word popup opens on it, expanded as the vocabulary shows it, and finds the card ([pk]) by the word. */
    fun navigateToExpression(pk: Int, word: String) = openWord(word, TokenType.CardType)

    /** A term to edit: the word popup opens on it, where its meanings, status, tags and notes change. */
    fun navigateToEditWord(word: String) = openWord(word, TokenType.WordType)

    private fun openWord(word: String, type: TokenType) {
        val data = TokenPopupData(word, type, TokenViewState.Expanded, TokenControllerType.Vocabulary)
        navController?.navigate(R.id.tokenFragment, TokenFragmentArgs(data, 0, true).toBundle())
    }

    companion object {
        /** The screen or page for [destination]; null for those that screens handle themselves. */
        fun route(destination: Destination): NavTarget? = when (destination) {
            Destination.Home, Destination.Library -> NavTarget.Screen(R.id.homeFragment)
            Destination.Dashboard -> NavTarget.Screen(R.id.statsFragment)
            Destination.SignIn -> NavTarget.Screen(R.id.emailLoginFragment)
            is Destination.Vocabulary -> NavTarget.Screen(R.id.vocabularyFragment, bundleOf("filter" to destination.filter, "word" to destination.word))
            // The cards of a status (a lesson's, when its id is given) in a review of them, as Route.Review opens it.
            is Destination.Cards -> NavTarget.Screen(
                R.id.reviewFragment,
                bundleOf(
                    "isDailyReview" to destination.isDailyReview,
                    "lessonId" to destination.lessonId,
                    "cardStatus" to destination.status,
                    "count" to destination.count,
                    "search" to destination.searchTerm,
                ),
            )
            is Destination.Lesson -> lesson(destination.lessonId, destination.courseId)
            is Destination.ExternalLesson -> lesson(destination.lessonId, null)
            is Destination.OpenLessonAction -> lesson(destination.lessonId, null)
            is Destination.Course -> course(destination.courseId)
            is Destination.OpenCollectionAction -> lesson(destination.completedLessonId, destination.courseId)
            // A review link is the daily review: the cards due, or a course's (the link's id).
            is Destination.Review -> NavTarget.Screen(R.id.reviewFragment, bundleOf("isDailyReview" to true, "courseId" to (destination.reviewId ?: -1)))
            is Destination.Search -> NavTarget.Screen(R.id.searchFragment, bundleOf("query" to destination.query))
            is Destination.Settings, is Destination.Profile -> NavTarget.Screen(R.id.settingsFragment)
            is Destination.Import -> import(destination.uri, null)
            is Destination.Share -> import(destination.uri, null)
            is Destination.Reader -> import(destination.url, destination.text)
            is Destination.Playlist -> playlistAdd(destination.lessonId, destination.lessonUrl, destination.removeLesson)
            // A course (the course menu's, simpleReceiver) goes whole into a playlist; a lesson by itself.
            is Destination.PlaylistAction -> if (destination.simpleReceiver) {
                NavTarget.Screen(R.id.playlistAddFragment, bundleOf("courseId" to destination.id))
            } else playlistAdd(destination.id, destination.url, false)
            is Destination.CreatePlaylistAction -> NavTarget.Screen(
                R.id.playlistAddFragment,
                bundleOf("courseId" to destination.courseId, "courseTitle" to destination.title),
            )
            is Destination.Tutor -> NavTarget.Web(destination.url)
            is Destination.Uri -> signInLink(destination.uri) ?: NavTarget.Web(destination.uri)
            is Destination.Web -> NavTarget.Web(destination.url)
            is Destination.WebPage -> NavTarget.Web(destination.url)
            is Destination.Page -> destination.url?.let { NavTarget.Web(it) }
            is Destination.DictionaryDestination ->
                NavTarget.Web(destination.url.replace("%s", Uri.encode(destination.meaning ?: destination.word)))
            is Destination.TranslationLanguage -> NavTarget.Screen(R.id.dictionariesLocaleFragment)
            is Destination.Chained -> route(destination.destination)
            is Destination.Wrapped -> route(destination.destination)
            is Destination.Exercise, is Destination.Screen, is Destination.SelectPlaylist, Destination.SelectTab, Destination.ResetTab, is Destination.Shelf,
            Destination.Unknown -> null
        }

        /**
         * The screen for [route]; null for those that no destination of the graph shows: the review
         * summary, which the review screen shows in its place, and a shelf. Signing out leads to the
         * email sign-in.
         */
        fun route(route: Route): NavTarget.Screen? = when (route) {
            is Route.Lesson -> NavTarget.Screen(
                R.id.lesson_fragment,
                bundleOf("lessonId" to route.lessonId, "courseId" to (route.courseId ?: -1), "autoOpen" to route.autoOpen),
            )
            is Route.Vocabulary -> NavTarget.Screen(
                R.id.vocabularyFragment,
                bundleOf("lessonId" to (route.lessonId ?: -1), "isDocked" to route.isDocked),
            )
            is Route.Review -> NavTarget.Screen(
                R.id.reviewFragment,
                bundleOf(
                    "isDailyReview" to route.isDailyReview,
                    "lessonId" to route.lessonId,
                    "cardStatus" to route.cardStatus,
                    "reviewType" to route.reviewType,
                    "count" to route.count,
                    "search" to route.search,
                ),
            )
            Route.Logout -> NavTarget.Screen(R.id.emailLoginFragment)
            is Route.ReviewDone, is Route.Shelf -> null
        }

        /** The email sign-in link (torritra://login?code=...) opens the check-email screen with its code. */
        private fun signInLink(link: String): NavTarget.Screen? {
            val uri = Uri.parse(link)
            if (uri.scheme != "torritra" || uri.host != "login") return null
            return NavTarget.Screen(R.id.checkEmailFragment, bundleOf("code" to uri.getQueryParameter("code")))
        }

        private fun lesson(lessonId: Int, courseId: Int?) =
            NavTarget.Screen(R.id.lesson_fragment, bundleOf("lessonId" to lessonId, "courseId" to (courseId ?: -1)))

        private fun course(courseId: Int) = NavTarget.Screen(R.id.courseFragment, bundleOf("courseId" to courseId))

        private fun import(url: String, text: String?) =
            NavTarget.Screen(R.id.importFragment, bundleOf("url" to url, "title" to text.orEmpty()))

        private fun playlistAdd(lessonId: Int, lessonUrl: String, removeLesson: Boolean) = NavTarget.Screen(
            R.id.playlistAddFragment,
            bundleOf("lessonId" to lessonId, "lessonUrl" to lessonUrl, "removeLesson" to removeLesson),
        )
    }
}
