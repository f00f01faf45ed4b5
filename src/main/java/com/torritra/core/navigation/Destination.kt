package com.torritra.core.navigation

import androidx.navigation.NavController
import com.torritra.core.analytics.data.LqAnalyticsValues
import com.torritra.core.model.library.LibraryShelf
import com.torritra.core.model.library.LibraryTab
import com.torritra.core.model.status.CardStatus

/** Where the app can be sent: by a link, a screen's event or another screen. */
sealed class Destination {
    object Home : Destination()
    object Library : Destination()
    object Dashboard : Destination()
    object Unknown : Destination()
    object SelectTab : Destination()
    object ResetTab : Destination()
    /** The email sign-in, where a link leads a user without a login. */
    object SignIn : Destination()

    data class Lesson(
        val lessonId: Int,
        val type: Int = 0,
        val courseId: Int? = null,
        val lessonPath: LqAnalyticsValues.LessonPath = LqAnalyticsValues.LessonPath.Unknown,
        val customInstructions: String? = null,
    ) : Destination()

    data class ExternalLesson(
        val source: String,
        val url: String,
        val lessonId: Int,
        val lessonPath: LqAnalyticsValues.LessonPath,
        val importedUrl: String,
        val importedContent: String,
        val importedAudioUrl: List<String>,
    ) : Destination()

    data class Course(val courseId: Int, val sectionId: Int? = null, val lessonId: Int? = null) : Destination()
    data class Vocabulary(val filter: String, val word: String? = null) : Destination()
    data class Review(val reviewId: Int?) : Destination()
    data class Search(val query: String?) : Destination()
    data class Settings(val section: String?) : Destination()
    data class Profile(val username: String?) : Destination()
    data class Import(val uri: String) : Destination()
    data class Share(val uri: String) : Destination()
    data class Reader(val url: String, val text: String) : Destination()
    data class Exercise(val exerciseId: String) : Destination()
    data class Tutor(val lessonId: Int?, val url: String) : Destination()
    data class Uri(val uri: String) : Destination()
    data class Page(val url: String?) : Destination()
    data class Web(val url: String) : Destination()
    data class WebPage(val url: String) : Destination()
    /** A library shelf, on [tab] or on its last tab. */
    data class Shelf(val shelf: LibraryShelf, val tab: LibraryTab? = null) : Destination()
    data class Playlist(val lessonId: Int, val lessonUrl: String, val removeLesson: Boolean) : Destination()
    data class SelectPlaylist(val playlistId: Int) : Destination()
    /** The language that lessons are translated into, chosen from [navController]'s screen. */
    data class TranslationLanguage(val navController: NavController) : Destination()
    /** Back from [navController]'s screen. */
    data class Screen(val navController: NavController) : Destination()
    /** The cards of [status] (a lesson's, when [lessonId] is given) that match [searchTerm], in a review of them. */
    data class Cards(val isDailyReview: Boolean, val lessonId: Int, val status: CardStatus, val searchTerm: String?, val count: Int) : Destination()

    /** Opens [destination] after the query step, for links that carry a search query. */
    data class Chained(val query: String, val destination: Destination) : Destination()

    /** A [destination] in another language than the active one: the receiver switches first. */
    data class Wrapped(val languageCode: String, val destination: Destination) : Destination()

    data class OpenLessonAction(
        val source: String,
        val url: String,
        val lessonId: Int,
        val lessonOpenedFrom: LqAnalyticsValues.LessonPath,
        val title: String?,
        val sharedByName: String,
        val tags: List<String>,
    ) : Destination()

    data class OpenCollectionAction(
        val completedLessonId: Int,
        val courseId: Int,
        val courseTitle: String,
        val lessonOpenedFrom: LqAnalyticsValues.LessonPath,
        val lesson: Int?,
    ) : Destination()

    data class PlaylistAction(val id: Int, val url: String, val simpleReceiver: Boolean) : Destination()
    data class CreatePlaylistAction(val title: String, val courseId: Int, val imageUrl: String?) : Destination()
    data class DictionaryDestination(val word: String, val meaning: String?, val url: String, val locale: String) : Destination()
}
