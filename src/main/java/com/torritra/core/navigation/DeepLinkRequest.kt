package com.torritra.core.navigation

import android.net.Uri

/**
 * A link to resolve. The app's links are web addresses on [APP_LINK_HOST] of the form
 * /<interface language>/learn/<language>/web/<page>/..., for example
 * /en/learn/es/web/reader/101?course=10 (a lesson) or /en/learn/es/web/library/course/10 (a
 * course); /r/<code> is a short link, which redirects to one of them.
 */
class DeepLinkRequest(
    private val link: String,
    private val currentLanguageCode: String,
    private val hasToken: Boolean,
) {
    var username: String? = null
    /** The language that the app has selected. */
    var language: String? = null

    fun resolve(): DeepLinkResult {
        val uri = Uri.parse(link.trim())
        val scheme = uri.scheme?.lowercase() ?: return DeepLinkResult.Unknown
        if (scheme != "http" && scheme != "https") return DeepLinkResult.Uri(link)
        if (uri.host != APP_LINK_HOST) return DeepLinkResult.Unknown
        val path = uri.pathSegments
        // Without a login the app can open none of its pages, short links' included: the link leads to the email sign-in.
        if (!hasToken) return DeepLinkResult.SignIn
        if (path.firstOrNull() == "r") return DeepLinkResult.Redirect(link)
        val learn = path.indexOf("learn")
        if (learn < 0 || path.getOrNull(learn + 2) != "web") return DeepLinkResult.Page(link)
        val lang = path.getOrNull(learn + 1) ?: language ?: currentLanguageCode
        val page = path.drop(learn + 3)
        val query = uri.getQueryParameter("q")
        fun int(index: Int) = page.getOrNull(index)?.toIntOrNull()
        fun intQuery(name: String) = uri.getQueryParameter(name)?.toIntOrNull()
        return when (page.firstOrNull()) {
            null, "home" -> DeepLinkResult.Home(lang)
            "library" -> if (page.getOrNull(1) == "course") {
                DeepLinkResult.Course(lang, int(2), intQuery("section"), intQuery("lesson"))
            } else {
                DeepLinkResult.Library(lang, query)
            }
            "reader" -> int(1)?.let { DeepLinkResult.Lesson(lang, it, intQuery("course"), query) } ?: DeepLinkResult.Page(link)
            "vocabulary" -> DeepLinkResult.Vocabulary(lang, query)
            "review" -> DeepLinkResult.Review(lang, int(1))
            "search" -> DeepLinkResult.Search(query)
            "settings" -> DeepLinkResult.Settings(page.getOrNull(1))
            "profile" -> DeepLinkResult.Profile(page.getOrNull(1) ?: username)
            "stats" -> DeepLinkResult.Dashboard(lang)
            "import" -> DeepLinkResult.Import(lang, uri.getQueryParameter("url"))
            "share" -> DeepLinkResult.Share(lang, uri.getQueryParameter("url"))
            else -> DeepLinkResult.Page(link)
        }
    }

    companion object {
        const val APP_LINK_HOST = "www.languageapp.example"
    }
}

/** What a link leads to. Where a result has [url] beside its page, it is the language that the link names. */
sealed class DeepLinkResult {
    /** A link of another scheme, opened by whatever app takes it. */
    data class Uri(val uri: String?) : DeepLinkResult()
    /** A short link: its address is followed to the link it stands for. */
    data class Redirect(val url: String?) : DeepLinkResult()
    /** A page of the website that the app has no screen for. */
    data class Page(val url: String?) : DeepLinkResult()
    data class Lesson(val url: String?, val lessonId: Int, val courseId: Int?, val query: String?) : DeepLinkResult()
    data class Import(val url: String?, val uri: String?) : DeepLinkResult()
    data class Share(val url: String?, val uri: String?) : DeepLinkResult()
    data class Review(val url: String?, val reviewId: Int?) : DeepLinkResult()
    data class Course(val url: String?, val courseId: Int?, val sectionId: Int?, val lessonId: Int?) : DeepLinkResult()
    data class Home(val url: String?) : DeepLinkResult()
    data class Settings(val section: String?) : DeepLinkResult()
    data class Search(val query: String?) : DeepLinkResult()
    data class Tutor(val url: String?, val lessonId: Int?) : DeepLinkResult()
    data class Reader(val url: String?, val text: String?) : DeepLinkResult()
    data class Exercise(val url: String?, val exerciseId: String?) : DeepLinkResult()
    data class Vocabulary(val url: String?, val word: String?) : DeepLinkResult()
    data class Dashboard(val url: String?) : DeepLinkResult()
    data class Profile(val username: String?) : DeepLinkResult()
    data class Library(val url: String?, val query: String?) : DeepLinkResult()
    /** A link of the app without a login: the email sign-in. */
    object SignIn : DeepLinkResult()
    /** Not a link of the app. */
    object Unknown : DeepLinkResult()
}
