/*
 * Turns a link string into navigation events. It reads the login token, profile username and
 * active language, builds a DeepLinkRequest, and resolves it. Each DeepLinkResult variant is
 * mapped to one or more Destination emissions on a shared event flow. Redirect results are fetched
 * over HTTP on the IO dispatcher while redirectState reports progress, and any Location or final
 * URL found is passed back through deepLink. destinationState is a separate single slot that
 * callers set and clear.
 */
package com.torritra.core.navigation

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.torritra.core.datastore.PreferenceStore as AppPreferences
import com.torritra.core.datastore.ProfileStore as ProfileRepository
import com.torritra.core.navigation.DeepLinkController
import com.torritra.core.common.util.mutableEventFlow
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.core.common.util.whileSubscribedStarted
import com.torritra.core.common.util.UrlValidator

@Singleton
class DeepLinkControllerImpl @Inject constructor(
    private val userSessionViewModelDelegate: UserSessionViewModelDelegate,
    private val profileStore: ProfileRepository,
    private val preferenceStore: AppPreferences,
    private val coroutineScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher
) : DeepLinkController, UserSessionViewModelDelegate by userSessionViewModelDelegate {

    /**
     * Pair of an in-progress flag and a string; every assignment in this class sets the string to
     * "".
     */
    private val redirectStateMutable = MutableStateFlow(false to "")
    /**
     * Starts with (false, "") and mirrors the mutable flow only while whileSubscribedStarted keeps
     * the upstream active.
     */
    override val redirectState = redirectStateMutable.stateIn(
        scope = coroutineScope,
        started = whileSubscribedStarted,
        initialValue = false to ""
    )

    /**
     * Every emission in this class uses tryEmit, which never suspends; if the flow has no room,
     * tryEmit returns false and that destination is not delivered.
     */
    private val navigationEvents: MutableSharedFlow<Destination> = mutableEventFlow()
    // Collected as it is: shared WhileSubscribed, its source was collected a few dispatches after
    // the first collector came, and a link resolved before then (the app's launching one) was lost.
    override val navigationEventsFlow: SharedFlow<Destination> = navigationEvents

    /**
     * Holds the last destination passed to setDestination until clearDestination resets it to
     * null; it is independent of the event flow.
     */
    private val destinationStateMutable = MutableStateFlow<Destination?>(null)
    override val destinationState = destinationStateMutable.stateIn(
        scope = coroutineScope,
        started = whileSubscribedStarted,
        initialValue = null
    )

    override fun setDestination(destination: Destination) {
        destinationStateMutable.value = destination
    }

    override fun clearDestination() {
        destinationStateMutable.value = null
    }

    override suspend fun navigateAfterDelay(
        destination: Destination,
        delayDuration: Long
    ) {
        // Suspends the caller for the full delay. navigate then only launches the emission, so
        // this returns before the event is delivered.
        delay(delayDuration)
        navigate(destination)
    }

    override fun navigate(destination: Destination) {
        // Returns at once and emits later on ioDispatcher. For this reason, a direct tryEmit made
        // just before a navigate call, as in the Profile branch, is attempted first.
        coroutineScope.launch(ioDispatcher) {
            navigationEvents.tryEmit(destination)
        }
    }

    override fun deepLink(
        link: String,
        delayMs: Long
    ) {
        // Runs on the scope's own dispatcher; recursive calls from the redirect branch pass a
        // delay of 0.
        coroutineScope.launch {
            delay(delayMs)
            // hasToken is true only when the current token is neither null nor empty; first()
            // reads just the current value of each flow.
            val hasToken = profileStore.loginFlow().first().token.isNullOrEmpty().not()

            val username = profileStore.profile().first().username
            // username and language are set after construction, so they are in place before
            // resolve runs.
            val request = DeepLinkRequest(link, currentLanguageCode, hasToken).apply {
                this.username = username
                language = profileStore.activeLanguage()
            }
            val result = request.resolve()
            when (result) {
                is DeepLinkResult.Uri -> {
                    // A null uri emits nothing.
                    result.uri?.let { navigationEvents.tryEmit(Destination.Uri(it)) }
                }

                is DeepLinkResult.Redirect -> {
                    result.url?.let { goto ->
                        coroutineScope.launch(ioDispatcher) {
                            // Marks a redirect as in progress; each exit path below sets the flag
                            // back to false.
                            redirectStateMutable.value = true to ""
                            var redirect = ""
                            try {
                                var connection: HttpURLConnection
                                do {
                                    // With instanceFollowRedirects on, HttpURLConnection follows
                                    // redirects it can, so a 3xx status reaches this check only
                                    // when it was not followed. Trace: the first pass gets 302 and
                                    // reads its Location into redirect, which is handed to
                                    // deepLink. A second pass then breaks right after connecting
                                    // because redirect is no longer blank. As a result, at most
                                    // one Location is handed back.
                                    connection = FirebasePerfUrlConnection
                                        .instrument(URL(goto).openConnection()) as HttpURLConnection
                                    connection.instanceFollowRedirects = true
                                    connection.useCaches = false
                                    connection.requestMethod = "GET"
                                    connection.connect()
                                    val status = connection.responseCode
                                    // Leaves the loop on any non-3xx status, or once a Location
                                    // has already been handed off.
                                    if (status !in 300..399 || redirect.isNotBlank()) break
                                    // A 3xx response without a Location header also ends the loop.
                                    redirect = connection.getHeaderField("Location") ?: break

                                    // Inner redirect: try the validation again with the inner URL.
                                    redirectStateMutable.value = false to ""
                                    deepLink(redirect, 0L)
                                    connection.disconnect()
                                } while (connection.responseCode != 200)

                                // connection.url reflects redirects the connection followed
                                // itself; if it differs from the requested URL, the final address
                                // is resolved again with no delay.
                                if (connection.url.toString() != goto) {
                                    val resolvedUrl = connection.url.toString()
                                    deepLink(resolvedUrl, 0L)
                                }
                                connection.disconnect()
                                redirectStateMutable.value = false to ""
                            } catch (e: Exception) {
                                // Any failure in opening, connecting or reading emits Unknown and
                                // clears the in-progress flag.
                                e.printStackTrace()
                                navigationEvents.tryEmit(Destination.Unknown)
                                redirectStateMutable.value = false to ""
                            }
                        }
                    }
                }

                is DeepLinkResult.Page -> {
                    navigationEvents.tryEmit(Destination.Page(result.url))
                }

                is DeepLinkResult.Lesson -> {
                    val lessonDestination = Destination.Lesson(
                        courseId = result.courseId,
                        lessonId = result.lessonId
                    )
                    val query = result.query
                    if (!query.isNullOrBlank()) {
                        // A non-blank query wraps the lesson in Chained; a null or blank query
                        // emits the plain lesson.
                        result.url emitDestination Destination.Chained(query, lessonDestination)
                    } else result.url emitDestination lessonDestination
                }

                is DeepLinkResult.Import -> {
                    result.uri?.let {
                        result.url emitDestination Destination.Import(it)
                    }
                }

                is DeepLinkResult.Share -> {
                    result.uri?.let {
                        result.url emitDestination Destination.Share(it)
                    }
                }

                is DeepLinkResult.Review -> {
                    result.url emitDestination Destination.Review(result.reviewId)
                }

                is DeepLinkResult.Course -> {
                    result.url?.let { tempUrl ->
                        val course = result.courseId ?: return@let
                        tempUrl emitDestination Destination.Course(course, result.sectionId, result.lessonId)
                    }
                }

                is DeepLinkResult.Home -> {
                    result.url emitDestination Destination.Home
                }

                is DeepLinkResult.SignIn -> {
                    navigationEvents.tryEmit(Destination.SignIn)
                }

                is DeepLinkResult.Settings -> {
                    navigate(Destination.Settings(result.section))
                }

                is DeepLinkResult.Search -> {
                    navigate(Destination.Search(result.query))
                }

                is DeepLinkResult.Tutor -> {
                    // Home is emitted even when url is null and no Tutor destination follows.
                    navigationEvents.tryEmit(Destination.Home)
                    result.url?.let { tempUrl ->
                        tempUrl emitDestination Destination.Tutor(result.lessonId, tempUrl)
                    }
                }

                is DeepLinkResult.Reader -> {
                    navigationEvents.tryEmit(Destination.Home)
                    // return@launch ends the whole deepLink coroutine; Home has already been
                    // emitted by then.
                    val url = result.url ?: return@launch
                    val text = result.text ?: return@launch
                    url emitDestination Destination.Reader(url, text)
                }

                is DeepLinkResult.Exercise -> {
                    // Both url and exerciseId must be non-null, or nothing is emitted.
                    val tempUrl = result.url ?: return@launch
                    val exerciseId = result.exerciseId ?: return@launch
                    tempUrl emitDestination Destination.Exercise(exerciseId)
                }

                is DeepLinkResult.Vocabulary -> {
                    val tempUrl = result.url ?: return@launch
                    tempUrl emitDestination Destination.Vocabulary(tempUrl, result.word)
                }

                is DeepLinkResult.Dashboard -> {
                    // Home is emitted even when url is null and Dashboard is then skipped.
                    navigationEvents.tryEmit(Destination.Home)
                    val tempUrl = result.url ?: return@launch
                    tempUrl emitDestination Destination.Dashboard
                }

                is DeepLinkResult.Profile -> {
                    navigationEvents.tryEmit(Destination.Home)
                    navigate(Destination.Profile(result.username))
                }

                is DeepLinkResult.Library -> {
                    navigationEvents.tryEmit(Destination.Home)
                    val query = result.query
                    if (!query.isNullOrBlank()) {
                        // Same Chained wrapping as the Lesson branch, after Home has been emitted.
                        result.url emitDestination Destination.Chained(query, Destination.Library)
                    } else result.url emitDestination Destination.Library
                }

                else -> {
                    // Results not matched above fall back on the original link string: a web URL
                    // opens as Web, anything else as Unknown.
                    if (UrlValidator.isWebUrl(link)) {
                        navigate(Destination.Web(link))
                    } else {
                        navigate(Destination.Unknown)
                    }
                }
            }
        }
    }

    /**
     * Wraps the destination when the receiver is non-null and differs from currentLanguageCode.
     * For example, "x" with a language code of "en" emits Wrapped("x", destination), while null or
     * "en" emits the destination unchanged.
     */
    infix fun String?.emitDestination(destination: Destination) {
        if (this != null && this != currentLanguageCode) {
            navigationEvents.tryEmit(Destination.Wrapped(this, destination))
        } else {
            navigationEvents.tryEmit(destination)
        }
    }
}
