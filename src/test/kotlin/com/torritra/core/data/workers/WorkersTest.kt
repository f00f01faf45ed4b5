package com.torritra.core.data.workers

import android.os.Looper
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import com.torritra.R
import com.torritra.TorriTraApp
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.ProfileSettings
import com.torritra.core.network.NetworkModule
import com.torritra.core.network.requests.RequestHintUpdate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The workers as the app runs them: queued with their input keys, made by the app's own factory
 * (registered by TorriTraApp) and sending their change to the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    private val app = RuntimeEnvironment.getApplication() as TorriTraApp
    private val server = BackendServer().start(app.getString(R.string.api_base_url))
    private val store = server.store
    private val moshi = NetworkModule.moshi()

    @Before
    fun signIn() = runBlocking {
        ProfileStoreImpl(app).updateLogin(Login(key = store.user.key))
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
    }

    @After
    fun stop() = server.stop()

    /** Queues the work, lets it run as once the device is online, and waits for its end. */
    private fun run(queue: WorkManager.() -> Unit): List<WorkInfo.State> {
        val workManager = WorkManager.getInstance(app)
        workManager.queue()
        val queued = workManager.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()
        queued.forEach { WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(it.id) }
        return queued.map { info ->
            var state: WorkInfo.State
            do {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
                state = workManager.getWorkInfoById(info.id).get().state
            } while (!state.isFinished)
            state
        }
    }

    @Test
    fun eachWorkerSendsItsChange() {
        val hint = store.addHint("es", "perro", mapOf("locale" to "en", "text" to "dog"))
        val word = store.wordId("es", "lluvia")
        val states = run {
            addDictionary(2, "es")
            updateHint(hint.id, RequestHintUpdate().apply { text = "hound" }, moshi)
            updateEmailNotifications("es", "daily")
            updateFeedLevels("es", listOf("true", "false"))
            updateRepetitionLingqs("es", 40)
            updateTopics("es", setOf("food"))
            addLessonToFavorites(101, "es")
            completeLesson(102, "es")
            giveRose(101, "es")
            updateProfileSettings(ProfileSettings(webGeneralSettingsTheme = "dark"), moshi)
            ignoreWords("es", 102, listOf(word))
        }
        assertEquals(List(11) { WorkInfo.State.SUCCEEDED }, states)

        assertEquals(listOf(2), store.userDictionaries["es"])
        assertEquals("hound", hint.text)
        val context = store.contexts.getValue("es")
        assertEquals(listOf("daily", listOf("true", "false"), 40, listOf("food")), listOf(context["emailLotd"], context["feedLevels"], context["repetitionLingQs"], context["tags"]))
        assertTrue(store.isFavorite(101))
        assertTrue(store.lessonStates.getValue(102).completed)
        assertTrue(store.lessonStates.getValue(101).roseGiven)
        assertEquals("dark", store.settings["web:general:settings.theme"])
        assertEquals("ignored", store.termStatus("es", "lluvia"))

        assertEquals(listOf(WorkInfo.State.SUCCEEDED), run { deleteDictionary(2, "es") })
        assertEquals(emptyList<Int>(), store.userDictionaries["es"])
    }

    @Test
    fun aWorkerFailsWithoutItsInputOrAfterFourRunsAndRetriesAnError() = runBlocking {
        fun worker(type: Class<out ListenableWorker>, runs: Int, vararg input: Pair<String, Any?>) =
            TestListenableWorkerBuilder.from(app, type).setWorkerFactory(app.workManagerConfiguration.workerFactory)
                .setRunAttemptCount(runs).setInputData(workDataOf(*input)).build() as CoroutineWorker

        assertEquals(Result.failure(), worker(LessonGiveRoseWorker::class.java, 0, "lessonId" to 101).doWork())
        assertEquals(Result.failure(), worker(DictionaryAddWorker::class.java, 4, "id" to 1, "language" to "es").doWork())
        assertEquals(null, store.userDictionaries["es"])
        // Dictionary 1 isn't one of the user's: the server refuses, and the work is to run again.
        assertEquals(Result.retry(), worker(DictionaryDeleteWorker::class.java, 3, "pk" to 1, "language" to "es").doWork())
    }
}
