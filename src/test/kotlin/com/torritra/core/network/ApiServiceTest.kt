package com.torritra.core.network

import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.common.util.CoroutinesModule
import com.torritra.core.data.domain.DataResource
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.user.Login
import com.torritra.core.network.interceptors.PostInterceptor
import com.torritra.core.network.requests.RequestDataCard
import com.torritra.core.network.requests.RequestEmailLogin
import com.torritra.core.network.requests.RequestHintUpdate
import com.torritra.core.network.result.ResultErrorLesson
import java.lang.reflect.Proxy
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException

/**
 * The app's API client, built by the network module's own functions, against the backend stand-in
 * at the base URL setting.
 */
@RunWith(RobolectricTestRunner::class)
class ApiServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(context.getString(R.string.api_base_url))
    private val scope = CoroutinesModule.applicationScope()
    private val key = MutableStateFlow("")

    // Only the two flows that the interceptor reads are answered, whatever else the store has.
    private val profileStore = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ProfileStore::class.java)) { _, method, _ ->
        if (method.name == "keyFlow") key else flowOf(Login())
    } as ProfileStore
    private val interceptor = PostInterceptor(profileStore, scope)
    private val moshi = NetworkModule.moshi()
    private val api = NetworkModule.apiService(NetworkModule.retrofit(context, NetworkModule.okHttpClient(interceptor), moshi))

    @After
    fun stop() {
        scope.cancel()
        server.stop()
    }

    /** Stores the key, as signing in does, and waits until the interceptor has it. */
    private suspend fun useKey(value: String) {
        key.value = value
        interceptor.keyState.first { it == value }
    }

    @Test
    fun signsInByEmailAndGetsALessonAsTheAppsModels() = runBlocking {
        assertTrue(api.requestEmailLogin(RequestEmailLogin("reader@example.org")).isSuccessful)
        val login = api.loginWithCode(mapOf("code" to server.store.outbox.last().substringAfter("code=")))
        useKey(login.key!!)

        assertEquals(listOf("es", "fr"), api.userLanguages().map { it.code })
        val lesson = api.lesson("es", 101)
        assertEquals("El café", lesson.title)
        // Two lines of text are two paragraphs, of two sentences each; words come keyed by id.
        assertEquals(listOf(2, 2), lesson.paragraphs!!.map { it.sentences.size })
        val first = lesson.paragraphs!![0].sentences[0].tokens[0]
        assertEquals("Ana" to true, first.text to first.isUnknown)
        assertEquals("ana", lesson.listWords!!.words.single { it.id == first.wordId }.text)
    }

    @Test
    fun aPostedCardIsReadBackChanged() = runBlocking {
        useKey(server.store.user.key!!)
        val hint = RequestHintUpdate().apply { locale = "en"; text = "dog" }
        val card = api.createCard("es", RequestDataCard().apply { term = "Perro"; hints = listOf(hint) })
        api.updateCard("es", card.pk, mapOf("status" to 2, "notes" to "Toby"))

        val read = api.card("es", card.pk)
        assertEquals(listOf("perro", 2, "Toby", "dog"), listOf(read.term, read.status, read.notes, read.hints.single().text))
        assertEquals(LocalDate.now(ZoneOffset.UTC).plusDays(7).toString(), read.srsDueDate)
        // The lesson that holds the word now lists it among its cards.
        assertEquals(listOf(card.pk to "perro"), api.lesson("es", 102).cardsList!!.cards.map { it.id to it.text })
    }

    @Test
    fun aWrongKeyIsRefused() = runBlocking {
        useKey("not-the-key")
        val error = runCatching { api.userLanguages() }.exceptionOrNull() as HttpException
        val resource = DataResource.error<Unit>(error)
        assertEquals(DataResource.Status.ERROR, resource.status)
        assertEquals(401, error.code())
        // The error body reads as the app's error model, as the screens' error handlers read it.
        val body = moshi.adapter(ResultErrorLesson::class.java).fromJson(error.response()!!.errorBody()!!.string())
        assertEquals("Invalid token.", body!!.detail)
    }
}
