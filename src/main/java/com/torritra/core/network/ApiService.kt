package com.torritra.core.network

import com.torritra.core.database.entity.NotificationEntity
import com.torritra.core.model.language.Language
import com.torritra.core.model.language.LanguageProgress
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LessonInfo
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.notification.Notice
import com.torritra.core.network.result.ResultInvites
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.ProfileSettings
import com.torritra.core.network.requests.RequestAppUsageStat
import com.torritra.core.network.requests.RequestBlacklist
import com.torritra.core.network.requests.RequestBookChallengeJoin
import com.torritra.core.network.requests.RequestBookmarkLesson
import com.torritra.core.network.requests.RequestDataCard
import com.torritra.core.network.requests.RequestDictionariesAdd
import com.torritra.core.network.requests.RequestDictionariesOrder
import com.torritra.core.network.requests.RequestEmailLogin
import com.torritra.core.network.result.ResultRegistrationValidation
import com.torritra.core.network.requests.RequestHintUpdate
import com.torritra.core.network.requests.RequestLanguageContextEmailNotification
import com.torritra.core.network.requests.RequestLanguageContextRepetitionLingqsNotification
import com.torritra.core.network.requests.RequestLanguageContextSiteNotification
import com.torritra.core.network.requests.RequestLanguageProgress
import com.torritra.core.network.requests.RequestLessonUpdateSave
import com.torritra.core.network.requests.RequestLessonUpdateStats
import com.torritra.core.network.requests.RequestNotice
import com.torritra.core.network.requests.RequestReport
import com.torritra.core.network.requests.RequestShelfPinUpdate
import com.torritra.core.network.requests.RequestTranslationSentence
import com.torritra.core.network.requests.RequestUserUpdate
import com.torritra.core.network.requests.RequestWordsUpdate
import com.torritra.core.network.result.FastSearchResult
import com.torritra.core.network.result.ResultBadge
import com.torritra.core.network.result.ResultBlacklist
import com.torritra.core.network.result.ResultBookChallengeBadges
import com.torritra.core.network.result.ResultChallenge
import com.torritra.core.network.result.ResultChallengeRanking
import com.torritra.core.network.result.ResultCourseForImport
import com.torritra.core.network.result.ResultDictionaryData
import com.torritra.core.network.result.ResultLanguageStats
import com.torritra.core.network.result.ResultLesson
import com.torritra.core.network.result.ResultLessonBookmark
import com.torritra.core.network.result.ResultLessonAudio
import com.torritra.core.network.result.ResultLessonComplete
import com.torritra.core.network.result.ResultLessonStats
import com.torritra.core.network.result.ResultLessonTags
import com.torritra.core.network.result.ResultMeaning
import com.torritra.core.network.result.ResultMilestones
import com.torritra.core.network.result.ResultPlaylistFolder
import dto.LessonDto
import model.UnitDto
import com.torritra.core.network.result.ResultRelatedPhrase
import com.torritra.core.network.result.ResultSharedByUser
import com.torritra.core.network.result.ResultShelf
import com.torritra.core.network.result.ResultStatsCalendar
import com.torritra.core.network.result.ResultStreak
import com.torritra.core.network.result.ResultSubscriptionDetails
import com.torritra.core.network.result.ResultTranslationSentence
import com.torritra.core.model.token.TokenTranslations
import com.torritra.core.network.result.ResultVocabularyCard
import com.torritra.core.network.result.ResultVocabularyCourse
import com.torritra.core.network.result.Results
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The app's backend, as the repositories call it. Paths are relative to the base URL setting;
 * most are under the language they concern. A failed call throws retrofit2.HttpException.
 */
interface ApiService {

    // Sign-in: an email gets a link with a code, and the code gets the login with its key.

    @POST("auth/email/")
    suspend fun requestEmailLogin(@Body request: RequestEmailLogin): Response<Unit>

    @POST("auth/email/code/")
    suspend fun loginWithCode(@Body code: Map<String, String>): Login

    // Sign-in with a password, or with a Google or Facebook access token; and sign-up.

    @POST("auth/login/")
    suspend fun login(@Body credentials: Map<String, String>): Login

    @POST("auth/google/")
    suspend fun loginGoogle(@Body token: Map<String, String>): Login

    @POST("auth/facebook/")
    suspend fun loginFacebook(@Body token: Map<String, String>): Login

    @POST("auth/register/")
    suspend fun register(@Body account: Map<String, @JvmSuppressWildcards Any?>): Response<Unit>

    @POST("auth/google/register/")
    suspend fun registerGoogle(@Body account: Map<String, String?>): Response<Unit>

    @POST("auth/facebook/register/")
    suspend fun registerFacebook(@Body account: Map<String, String?>): Response<Unit>

    /** Whether the username and email may still be registered; each field that may not says why. */
    @POST("auth/register/validate/")
    suspend fun validateRegistration(@Body fields: Map<String, String>): ResultRegistrationValidation

    /** Sends the account's email a link to set a new password. */
    @POST("auth/password/reset/")
    suspend fun recoverPassword(@Body email: Map<String, String>): Response<Unit>

    /**
     * The user's profile (id, username, email, active_language, dictionary_locale), asked with the
     * key of a sign-in that the stores may not hold yet ("Token <key>").
     */
    @GET("profile/")
    suspend fun profile(@Header("Authorization") authorization: String): Map<String, @JvmSuppressWildcards Any?>

    // Profile

    @PATCH("profile/")
    suspend fun updateProfile(@Body request: RequestUserUpdate): Response<Unit>

    @GET("profile/settings/")
    suspend fun profileSettings(): ProfileSettings

    @PATCH("profile/settings/")
    suspend fun updateProfileSettings(@Body settings: ProfileSettings): ProfileSettings

    @GET("profile/subscription/")
    suspend fun subscriptionDetails(): ResultSubscriptionDetails

    /** Registers the device's push token for the user's notifications. */
    @POST("profile/devices/")
    suspend fun registerDevice(@Body device: Map<String, String>): Response<Unit>

    @GET("users/{id}/")
    suspend fun sharedByUser(@Path("id") id: Int): ResultSharedByUser

    // Languages and the user's language contexts

    @GET("languages/")
    suspend fun languages(): List<Language>

    @GET("contexts/")
    suspend fun userLanguages(): List<Language>

    @PATCH("contexts/{language}/")
    suspend fun updateEmailNotifications(
        @Path("language") language: String,
        @Body request: RequestLanguageContextEmailNotification,
    ): Language

    @PATCH("contexts/{language}/")
    suspend fun updateSiteNotifications(
        @Path("language") language: String,
        @Body request: RequestLanguageContextSiteNotification,
    ): Language

    @PATCH("contexts/{language}/")
    suspend fun updateRepetitionLingqs(
        @Path("language") language: String,
        @Body request: RequestLanguageContextRepetitionLingqsNotification,
    ): Language

    /** Other fields of the context, such as "feedLevels", "tags" (topics) or "intense". */
    @PATCH("contexts/{language}/")
    suspend fun updateLanguageContext(
        @Path("language") language: String,
        @Body fields: Map<String, @JvmSuppressWildcards Any?>,
    ): Language

    // Progress, statistics and milestones

    @GET("{language}/progress/")
    suspend fun languageProgress(@Path("language") language: String, @Query("interval") interval: String): LanguageProgress

    @POST("{language}/progress/")
    suspend fun updateLanguageProgress(@Path("language") language: String, @Body request: RequestLanguageProgress): LanguageProgress

    @GET("{language}/stats/")
    suspend fun languageStats(@Path("language") language: String): ResultLanguageStats

    @GET("{language}/stats/calendar/")
    suspend fun statsCalendar(
        @Path("language") language: String,
        @Query("year") year: Int,
        @Query("month") month: Int,
    ): ResultStatsCalendar

    @GET("{language}/streak/")
    suspend fun streak(@Path("language") language: String): ResultStreak

    @POST("{language}/usage/")
    suspend fun appUsage(@Path("language") language: String, @Body request: RequestAppUsageStat): Response<Unit>

    @GET("{language}/milestones/")
    suspend fun milestones(@Path("language") language: String): ResultMilestones

    @GET("{language}/badges/")
    suspend fun badges(@Path("language") language: String): List<ResultBadge>

    // Library

    @GET("{language}/library/shelves/")
    suspend fun shelves(@Path("language") language: String): List<ResultShelf>

    @POST("{language}/library/shelves/pin/")
    suspend fun pinShelf(@Path("language") language: String, @Body request: RequestShelfPinUpdate): Response<Unit>

    /** Likes the course, or takes the like back. */
    @POST("{language}/collections/{id}/like/")
    suspend fun likeCourse(@Path("language") language: String, @Path("id") id: Int): Response<Unit>

    /** Buys the whole course; the server refuses an account that may not buy it. */
    @POST("{language}/collections/{id}/buy/")
    suspend fun buyCourse(@Path("language") language: String, @Path("id") id: Int): Response<Unit>

    /** The items of a shelf's tab, at the tab's apiUrl. */
    @GET
    suspend fun shelfItems(@Url url: String, @Query("page") page: Int, @Query("page_size") pageSize: Int): Results<LibraryItem>

    /** Counters of items of one type ("content" or "collection"); ids are comma-separated. */
    @GET("{language}/library/counters/")
    suspend fun libraryCounters(
        @Path("language") language: String,
        @Query("type") type: String,
        @Query("ids") ids: String,
    ): List<LibraryItemCounter>

    @GET("{language}/search/")
    suspend fun search(
        @Path("language") language: String,
        @Query("q") query: String?,
        @Query("type") type: String?,
        @Query("level") level: String?,
        @Query("sortBy") sortBy: String?,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
    ): Results<LibraryItem>

    @GET("{language}/search/fast/")
    suspend fun fastSearch(@Path("language") language: String, @Query("q") query: String): List<FastSearchResult>

    @GET("{language}/collections/{id}/")
    suspend fun course(@Path("language") language: String, @Path("id") id: Int): LibraryItem

    @GET("{language}/collections/{id}/lessons/")
    suspend fun courseLessons(
        @Path("language") language: String,
        @Path("id") id: Int,
        @Query("sortBy") sortBy: String?,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
    ): Results<LibraryItem>

    /** A course's lessons as a playlist plays them. */
    @GET("{language}/collections/{id}/lessons/")
    suspend fun courseLessonList(
        @Path("language") language: String,
        @Path("id") id: Int,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
    ): Results<LessonDto>

    /** The user's own courses, which an import can go to. */
    @GET("{language}/collections/my/")
    suspend fun coursesForImport(@Path("language") language: String): List<ResultCourseForImport>

    /** The courses whose lessons hold terms of the user's cards. */
    @GET("{language}/collections/vocabulary/")
    suspend fun vocabularyCourses(@Path("language") language: String): List<ResultVocabularyCourse>

    @GET("{language}/blacklist/")
    suspend fun blacklist(@Path("language") language: String): ResultBlacklist

    @POST("{language}/blacklist/")
    suspend fun updateBlacklist(@Path("language") language: String, @Body request: RequestBlacklist): Response<Unit>

    // Lessons

    @GET("{language}/lessons/{id}/")
    suspend fun lesson(@Path("language") language: String, @Path("id") id: Int): ResultLesson

    /** The lesson as its info sheet shows it. */
    @GET("{language}/lessons/{id}/info/")
    suspend fun lessonInfo(@Path("language") language: String, @Path("id") id: Int): LessonInfo

    @POST("{language}/lessons/{id}/bookmark/")
    suspend fun bookmarkLesson(
        @Path("language") language: String,
        @Path("id") id: Int,
        @Query("wordIndex") wordIndex: Int,
        @Body request: RequestBookmarkLesson,
    ): ResultLessonBookmark

    @POST("{language}/lessons/{id}/complete/")
    suspend fun completeLesson(@Path("language") language: String, @Path("id") id: Int): ResultLessonComplete

    @POST("{language}/lessons/{id}/rose/")
    suspend fun giveRose(@Path("language") language: String, @Path("id") id: Int): Response<Unit>

    /** Buys a lesson with coins: {"purchased": true}. */
    @POST("lessons/{id}/purchase/")
    suspend fun purchaseLesson(@Path("id") id: Int, @Body request: Map<String, Boolean>): Response<Unit>

    /** Has the lesson's audio made with a text-to-speech voice: {"app": ..., "voice": ...}. */
    @POST("{language}/lessons/{id}/audio/")
    suspend fun generateLessonAudio(
        @Path("language") language: String,
        @Path("id") id: Int,
        @Body voice: Map<String, String>,
    ): Response<Unit>

    @GET("{language}/lessons/{id}/audio/")
    suspend fun lessonAudio(@Path("language") language: String, @Path("id") id: Int): ResultLessonAudio

    @POST("{language}/lessons/{id}/stats/")
    suspend fun updateLessonStats(
        @Path("language") language: String,
        @Path("id") id: Int,
        @Body request: RequestLessonUpdateStats,
    ): Response<Unit>

    /** Starts counting what the user gains in these lessons, from the user's totals now. */
    @POST("{language}/lessons/stats/")
    suspend fun saveLessonStats(@Path("language") language: String, @Body lessonIds: List<Int>): Response<Unit>

    /** Stops counting what the user gains in the lesson. */
    @DELETE("{language}/lessons/{id}/stats/")
    suspend fun removeLessonStats(@Path("language") language: String, @Path("id") id: Int): Response<Unit>

    /** Buys the lesson at its [price]; the body also names the buyer's profile. */
    @POST("{language}/lessons/{id}/buy/")
    suspend fun buyLesson(@Path("language") language: String, @Path("id") id: Int, @Body request: Map<String, Int>): Response<Unit>

    @GET("{language}/lessons/{id}/stats/")
    suspend fun lessonStats(@Path("language") language: String, @Path("id") id: Int): ResultLessonStats

    @POST("{language}/lessons/{id}/report/")
    suspend fun reportLesson(@Path("language") language: String, @Path("id") id: Int, @Body request: RequestReport): Response<Unit>

    /** Adds the lesson to the user's lessons. */
    @POST("{language}/lessons/save/")
    suspend fun saveLesson(@Path("language") language: String, @Body request: RequestLessonUpdateSave): Response<Unit>

    /** Takes the lesson out of the user's lessons. */
    @POST("{language}/lessons/unsave/")
    suspend fun unsaveLesson(@Path("language") language: String, @Body request: RequestLessonUpdateSave): Response<Unit>

    @GET("{language}/lessons/{id}/translations/")
    suspend fun sentenceTranslations(@Path("language") language: String, @Path("id") id: Int): List<ResultTranslationSentence>

    @POST("{language}/lessons/{id}/translations/")
    suspend fun updateSentenceTranslations(
        @Path("language") language: String,
        @Path("id") id: Int,
        @Body sentences: List<RequestTranslationSentence>,
    ): List<ResultTranslationSentence>

    @GET("{language}/lessons/tags/")
    suspend fun lessonTags(@Path("language") language: String): List<ResultLessonTags>

    // Words, cards and hints

    @POST("{language}/words/ignore/")
    suspend fun ignoreWords(@Path("language") language: String, @Body request: RequestWordsUpdate): Response<Unit>

    @POST("{language}/words/known/")
    suspend fun knowWords(@Path("language") language: String, @Body request: RequestWordsUpdate): Response<Unit>

    @GET("{language}/cards/")
    suspend fun cards(
        @Path("language") language: String,
        @Query("search") search: String?,
        @Query("status") status: Int?,
        @Query("sortBy") sortBy: String?,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
        @Query("tags") tags: String? = null,
        @Query("course") course: Int? = null,
        @Query("lesson") lesson: Int? = null,
    ): Results<ResultVocabularyCard>

    @GET("{language}/cards/{id}/")
    suspend fun card(@Path("language") language: String, @Path("id") id: Int): ResultVocabularyCard

    @POST("{language}/cards/")
    suspend fun createCard(@Path("language") language: String, @Body request: RequestDataCard): ResultVocabularyCard

    /** Changes the given fields of a card: status, extended_status, notes, tags, fragment, hints. */
    @PATCH("{language}/cards/{id}/")
    suspend fun updateCard(
        @Path("language") language: String,
        @Path("id") id: Int,
        @Body fields: Map<String, @JvmSuppressWildcards Any?>,
    ): ResultVocabularyCard

    @DELETE("{language}/cards/{id}/")
    suspend fun deleteCard(@Path("language") language: String, @Path("id") id: Int): Response<Unit>

    /** A review's answer, {"result": "correct"} or {"result": "wrong"}, moves the card's status. */
    @POST("{language}/cards/{id}/review/")
    suspend fun reviewCard(
        @Path("language") language: String,
        @Path("id") id: Int,
        @Body answer: Map<String, String>,
    ): ResultVocabularyCard

    @GET("{language}/cards/tags/")
    suspend fun cardTags(@Path("language") language: String): List<String>

    @GET("{language}/cards/related/")
    suspend fun relatedPhrases(@Path("language") language: String, @Query("term") term: String): List<ResultRelatedPhrase>

    /** The meanings that users gave the term, most popular first. */
    @GET("{language}/hints/")
    suspend fun popularMeanings(
        @Path("language") language: String,
        @Query("term") term: String,
        @Query("locale") locale: String?,
    ): List<ResultMeaning>

    /** The machine translation of a single word into the [target] language. */
    @GET("{language}/translate/")
    suspend fun translateWord(
        @Path("language") language: String,
        @Query("term") term: String,
        @Query("target") target: String,
    ): TokenTranslations

    @PATCH("hints/{id}/")
    suspend fun updateHint(@Path("id") id: Int, @Body request: RequestHintUpdate): ResultMeaning

    // Dictionaries

    @GET("{language}/dictionaries/")
    suspend fun dictionaries(@Path("language") language: String): List<ResultDictionaryData>

    @GET("{language}/dictionaries/available/")
    suspend fun availableDictionaries(@Path("language") language: String): List<ResultDictionaryData>

    @POST("{language}/dictionaries/")
    suspend fun addDictionary(@Path("language") language: String, @Body request: RequestDictionariesAdd): Response<Unit>

    @DELETE("{language}/dictionaries/{id}/")
    suspend fun deleteDictionary(@Path("language") language: String, @Path("id") id: Int): Response<Unit>

    @POST("{language}/dictionaries/order/")
    suspend fun orderDictionaries(@Path("language") language: String, @Body request: RequestDictionariesOrder): Response<Unit>

    // Playlists

    @GET("{language}/playlists/")
    suspend fun playlists(@Path("language") language: String): List<ResultPlaylistFolder>

    @POST("{language}/playlists/")
    suspend fun createPlaylist(@Path("language") language: String, @Body title: Map<String, String>): ResultPlaylistFolder

    @PATCH("{language}/playlists/{pk}/")
    suspend fun renamePlaylist(
        @Path("language") language: String,
        @Path("pk") pk: Int,
        @Body title: Map<String, String>,
    ): ResultPlaylistFolder

    @DELETE("{language}/playlists/{pk}/")
    suspend fun deletePlaylist(@Path("language") language: String, @Path("pk") pk: Int): Response<Unit>

    @GET("{language}/playlists/{pk}/lessons/")
    suspend fun playlistLessons(
        @Path("language") language: String,
        @Path("pk") pk: Int,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
    ): Results<LessonDto>

    /** The courses put whole into the playlist, with their places in it. */
    @GET("{language}/playlists/{pk}/courses/")
    suspend fun playlistCourses(@Path("language") language: String, @Path("pk") pk: Int): List<UnitDto>

    @POST("{language}/playlists/{pk}/courses/")
    suspend fun addCourseToPlaylist(
        @Path("language") language: String,
        @Path("pk") pk: Int,
        @Body courseId: Map<String, Int>,
    ): Response<Unit>

    @POST("{language}/playlists/{pk}/lessons/")
    suspend fun addToPlaylist(
        @Path("language") language: String,
        @Path("pk") pk: Int,
        @Body lessonId: Map<String, Int>,
    ): Response<Unit>

    @DELETE("{language}/playlists/{pk}/lessons/{lessonId}/")
    suspend fun removeFromPlaylist(
        @Path("language") language: String,
        @Path("pk") pk: Int,
        @Path("lessonId") lessonId: Int,
    ): Response<Unit>

    // Notifications and notices

    @GET("{language}/notifications/")
    suspend fun notifications(@Path("language") language: String, @Query("page") page: Int): Results<NotificationEntity>

    /** Marks the notifications {"ids": [...]} as read, or all of them with {"all": true}. */
    @POST("{language}/notifications/read/")
    suspend fun markNotificationsRead(
        @Path("language") language: String,
        @Body request: Map<String, @JvmSuppressWildcards Any>,
    ): Response<Unit>

    /** The user's invite code, how many invited joined or are pending, and those who joined. */
    @GET("profile/referrals/")
    suspend fun referrals(): ResultInvites

    @GET("{language}/notices/")
    suspend fun notices(@Path("language") language: String): List<Notice>

    @POST("{language}/notices/seen/")
    suspend fun noticesSeen(@Path("language") language: String, @Body request: RequestNotice): Response<Unit>

    // Challenges

    @GET("challenges/")
    suspend fun challenges(
        @Query("language") language: String?,
        @Query("type") type: String?,
        @Query("page") page: Int,
    ): Results<ResultChallenge>

    @GET("challenges/{code}/")
    suspend fun challenge(@Path("code") code: String): ResultChallenge

    @GET("challenges/{code}/rankings/")
    suspend fun challengeRanking(
        @Path("code") code: String,
        @Query("metric") metric: String?,
        @Query("page") page: Int,
    ): Results<ResultChallengeRanking>

    @POST("challenges/{code}/join/")
    suspend fun joinChallenge(@Path("code") code: String): ResultChallenge

    @POST("challenges/{code}/leave/")
    suspend fun leaveChallenge(@Path("code") code: String): Response<Unit>

    /** Joins a book challenge with a book, or changes the book of one joined. */
    @POST("challenges/{code}/book/")
    suspend fun joinBookChallenge(@Path("code") code: String, @Body request: RequestBookChallengeJoin): ResultChallenge

    @GET("challenges/book/badges/")
    suspend fun bookChallengeBadges(): List<ResultBookChallengeBadges>

    /** The courses that a book challenge can be read in: the library's books ("books") or the user's own ("my_import"), at [level] if given. */
    @GET("{language}/collections/books/")
    suspend fun bookChallengeCourses(
        @Path("language") language: String,
        @Query("type") type: String,
        @Query("level") level: String?,
    ): List<ResultCourseForImport>

    // Statistics: a period's stats, and a stat of the progress adjusted by hand

    @GET("{language}/stats/")
    suspend fun languageStatsForPeriod(@Path("language") language: String, @Query("period") period: String): ResultLanguageStats

    /** The metric's chart over the period ("week", "month", "year" or "all"): an entry a day. */
    @GET("{language}/progress/chart/")
    suspend fun progressChart(
        @Path("language") language: String,
        @Query("metric") metric: String,
        @Query("period") period: String,
    ): List<com.torritra.core.model.language.LanguageProgressChartEntry>

    /** Adds each stat named in [fields] (readWords, listeningTime, writtenWords, speakingTime) in their "interval". */
    @POST("{language}/progress/")
    suspend fun updateLanguageStat(
        @Path("language") language: String,
        @Body fields: Map<String, @JvmSuppressWildcards Any>,
    ): LanguageProgress

    // Text to speech: the voices of a language, and a text said by one of them

    @GET("{language}/tts/voices/")
    suspend fun ttsVoices(@Path("language") language: String): List<com.torritra.core.model.token.TextToSpeechVoice>

    /** Says {"text": ..., "voice": ..., "app": ...}; the answer's audio is the utterance's file. */
    /** A font of the reader, as its file. */
    @GET("fonts/{name}/")
    suspend fun font(@Path("name") name: String): okhttp3.ResponseBody

    @POST("{language}/tts/")
    suspend fun ttsUtterance(
        @Path("language") language: String,
        @Body request: Map<String, String>,
    ): com.torritra.core.model.token.TextToSpeechTokenUtterance

    // Imports: the user's own lesson, {"title", "text", "collectionTitle", "level", "tags"} and the web page's "url"

    @POST("{language}/lessons/import/")
    suspend fun importLesson(
        @Path("language") language: String,
        @Body request: Map<String, @JvmSuppressWildcards Any>,
    ): com.torritra.core.model.library.LibraryItem

    // Premium: the extra cards offer, {"amount": ..., "timestamp": seconds}; answers {"lingqs": total granted}

    @POST("profile/lingqs-offer/")
    suspend fun getMoreLingQs(@Body request: Map<String, @JvmSuppressWildcards Any>): Map<String, Int>
}
