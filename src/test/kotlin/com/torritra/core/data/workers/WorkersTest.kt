/*
 * Each test builds work requests with the app's own builders and turns them into workers through
 * the WorkerFactory from TorriTraApp's WorkManager configuration. It then calls doWork directly,
 * with no scheduling, against a BackendServer started at the app's base URL. The effects are
 * checked in the server's store. A fresh server and executor are created for each test instance,
 * and both are shut down after each test.
 */
package com.torritra.core.data.workers

import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import com.torritra.R
import com.torritra.TorriTraApp
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.ProfileSettings
import com.torritra.core.network.NetworkModule
import com.torritra.core.network.requests.RequestHintUpdate
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The workers as the app runs them: the work that the app queues, with its input keys, made into
 * its worker by the factory that TorriTraApp hands WorkManager, sending its change to the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    /**
     * The cast only succeeds when Robolectric's application is TorriTraApp, which is where the
     * worker factory comes from.
     */
    private val app = RuntimeEnvironment.getApplication() as TorriTraApp
    /**
     * Started while the fields are set up, so each test gets its own server, and stop() shuts it
     * down.
     */
    private val server = BackendServer().start(app.getString(R.string.api_base_url))
    private val store = server.store
    private val moshi = NetworkModule.moshi()
    /**
     * This single thread serves as both the background executor and the task executor of every
     * worker.
     */
    private val executor = Executors.newSingleThreadExecutor()

    @Before
    fun signIn() = runBlocking { ProfileStoreImpl(app).updateLogin(Login(key = store.user.key)) }

    @After
    fun stop() {
        executor.shutdown()
        server.stop()
    }

    /** Runs the work as WorkManager does on its [runs]th run (counted from 0). */
    private suspend fun run(work: WorkRequest, runs: Int = 0): Result {
        val factory = app.workManagerConfiguration.workerFactory
        val parameters = WorkerParameters(
            work.id, work.workSpec.input, work.tags, WorkerParameters.RuntimeExtras(), runs, 0, executor,
            WorkManagerTaskExecutor(executor), factory, { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") },
        )
        // Only CoroutineWorker subclasses fit here; doWork is suspending and is awaited directly.
        return (factory.createWorker(app, work.workSpec.workerClassName, parameters) as CoroutineWorker).doWork()
    }

    @Test
    fun eachWorkerSendsItsChange() = runBlocking {
        val hint = store.addHint("es", "perro", mapOf("locale" to "en", "text" to "dog"))
        val results = listOf(
            addDictionaryWork(2, "es"),
            updateHintWork(hint.id, RequestHintUpdate().apply { text = "hound" }, moshi),
            updateEmailNotificationsWork("es", "daily"),
            updateFeedLevelsWork("es", listOf("true", "false")),
            updateRepetitionLingqsWork("es", 40),
            updateTopicsWork("es", setOf("food")),
            addLessonToFavoritesWork(101, "es"),
            completeLessonWork(102, "es"),
            giveRoseWork(101, "es"),
            updateProfileSettingsWork(ProfileSettings(webGeneralSettingsTheme = "dark"), moshi),
            ignoreWordsWork("es", 102, listOf(store.wordId("es", "lluvia"))),
        ).map { run(it) }
        // All eleven requests must succeed, in list order.
        assertEquals(List(11) { Result.success() }, results)

        assertEquals(listOf(2), store.userDictionaries["es"])
        assertEquals("hound", hint.text)
        // The four context values are compared as one list, so a single assertion covers email,
        // feed levels, repetition count and topics.
        val context = store.contexts.getValue("es")
        assertEquals(
            listOf("daily", listOf("true", "false"), 40, listOf("food")),
            listOf(context["emailLotd"], context["feedLevels"], context["repetitionLingQs"], context["tags"]),
        )
        assertTrue(store.isFavorite(101))
        assertTrue(store.lessonStates.getValue(102).completed)
        assertTrue(store.lessonStates.getValue(101).roseGiven)
        // The profile setting shows up in the store under its dotted web key.
        assertEquals("dark", store.settings["web:general:settings.theme"])
        assertEquals("ignored", store.termStatus("es", "lluvia"))

        // The delete runs after the add above, so the list is left empty rather than missing.
        assertEquals(Result.success(), run(deleteDictionaryWork(2, "es")))
        assertEquals(emptyList<Int>(), store.userDictionaries["es"])
    }

    @Test
    fun aWorkerFailsWithoutItsInputOrAfterFourRunsAndRetriesAnError() = runBlocking {
        // The input is replaced with only lessonId, so the language is missing and the worker
        // fails.
        val noLanguage = giveRoseWork(101, "es").apply { workSpec.input = workDataOf("lessonId" to 101) }
        assertEquals(Result.failure(), run(noLanguage))
        // At run attempt 4 the worker fails, and the missing entry shows nothing was added to the
        // store.
        assertEquals(Result.failure(), run(addDictionaryWork(1, "es"), runs = 4))
        assertEquals(null, store.userDictionaries["es"])
        // Dictionary 1 isn't one of the user's: the server refuses, and the work is to run again.
        assertEquals(Result.retry(), run(deleteDictionaryWork(1, "es"), runs = 3))
    }
}
