/*
 * Checks that the DataStore-backed preference, profile, review and util stores keep what they
 * write and start from their defaults. Most tests write through one store, then call file() again
 * for a second store over the same named file and read the values back, so the reads must come
 * from the file rather than from the first instance. The scope field holds the only open
 * DataStore. Each file() call closes the previous store before opening the next, and close() ends
 * the last one after every test.
 */
package com.torritra.core.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import com.torritra.core.model.LearningLevel
import com.torritra.core.model.onboarding.RatingController
import com.torritra.core.model.settings.Theme
import com.torritra.core.model.token.LocalTextToSpeechVoice
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.core.model.vocabulary.VocabularySearchQuery
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StoresTest {
    /**
     * Owns the DataStore that is open now; it is null until the first file() call, and every call
     * replaces it.
     */
    private var scope: CoroutineScope? = null

    /** Opens the store's file anew, after closing the DataStore that had it open. */
    private fun file(name: String): DataStore<Preferences> = runBlocking {
        // The old store is stopped first because DataStore refuses two active instances over one
        // file in a process; joining waits until its coroutines have really ended, not just been
        // asked to.
        scope?.coroutineContext?.job?.cancelAndJoin()
        // A fresh Job for each store means cancelling it ends only that store, and the IO
        // dispatcher carries its file reads and writes.
        val newScope = CoroutineScope(Dispatchers.IO + Job()).also { scope = it }
        // The factory calls the lambda lazily; preferencesDataStoreFile resolves the name to a
        // file in the app's datastore directory, so the same name always reaches the same file.
        PreferenceDataStoreFactory.create(scope = newScope) {
            RuntimeEnvironment.getApplication().preferencesDataStoreFile(name)
        }
    }

    /**
     * The elvis to Unit keeps the body's type Unit, not Unit?, so the method compiles to void as
     * JUnit needs, even when no store was ever opened.
     */
    @After
    fun close() = runBlocking { scope?.coroutineContext?.job?.cancelAndJoin() ?: Unit }

    /**
     * Writes four kinds of setting, then checks them through a reopened store; the read before
     * reopening shows that isTtsEnabled already reflects setAutoTTS(false).
     */
    @Test
    fun settingsAreReadBackAlsoByANewStoreOverTheSameFile() = runBlocking {
        val store = PreferenceStoreImpl(file("settings"))
        store.saveTheme(Theme.Dark)
        store.setAutoTTS(false)
        store.saveFeedLevels(mapOf("es" to mapOf(LearningLevel.Beginner2 to true)))
        store.saveLocalTextToSpeechVoices(mapOf("es" to LocalTextToSpeechVoice("es-x", "Ana")))
        assertFalse(store.isTtsEnabled().first())

        // Calling file("settings") again closes the first store, so every read below comes back
        // from disk.
        val reopened = PreferenceStoreImpl(file("settings"))
        assertEquals(Theme.Dark, reopened.currentTheme().first())
        assertFalse(reopened.isTtsEnabled().first())
        // The nested map with enum keys comes back equal, so both levels of keys survive
        // serialization.
        assertEquals(mapOf("es" to mapOf(LearningLevel.Beginner2 to true)), reopened.feedLevels().first())
        assertEquals("Ana", reopened.localTtsVoices().first()["es"]?.title)
    }

    /**
     * Nothing is written here, so every read shows a default; the interface language follows the
     * JVM's default locale and so differs from one machine to another.
     */
    @Test
    fun settingsHaveTheirDefaultsUntilWritten() = runBlocking {
        val store = PreferenceStoreImpl(file("defaults"))
        assertEquals(Locale.getDefault().language, store.interfaceLanguage().first())
        assertEquals("Pinyin", store.chineseScript().first())
        assertEquals(Theme.System, store.currentTheme().first())
        assertTrue(store.moveKnownFlow().first())
        assertFalse(store.disableDownloadsFlow().first())
        assertEquals(emptyMap<String, Boolean>(), store.betaWarnings().first())
    }

    /**
     * Before any write the profile equals a default Profile and the key is an empty string rather
     * than null; after the writes a reopened store gives both back.
     */
    @Test
    fun profileAndLoginAreReadBackWithTheKey() = runBlocking {
        val store = ProfileStoreImpl(file("profile"))
        assertEquals(Profile(), store.profile().first())
        assertEquals("", store.keyFlow().first())
        store.updateLogin(Login(token = "t", key = "k"))
        store.updateProfile(Profile(id = 7, username = "ana", language = "es", coins = 3))

        val reopened = ProfileStoreImpl(file("profile"))
        assertEquals("k", reopened.keyFlow().first())
        assertEquals("t", reopened.loginFlow().first().token)
        assertEquals("ana", reopened.profile().first().username)
        // activeLanguage and profileId are read directly, without first(), and both come from the
        // Profile saved by updateProfile.
        assertEquals("es", reopened.activeLanguage())
        assertEquals(7, reopened.profileId())
        // Subscription history is never written, so it reads back as an empty list.
        assertEquals(emptyList<Any>(), reopened.subscriptionHistory().first())
    }

    /**
     * First checks the defaults (10 cards, speaking off, flash card back term on), then flips each
     * setting and reads every one back through a reopened store.
     */
    @Test
    fun reviewStoreKeepsItsSessionState() = runBlocking {
        val store = ReviewStoreImpl(file("review"))
        assertEquals(10, store.cardsPerSession().first())
        assertFalse(store.isSpeakingActive().first())
        assertTrue(store.isFlashCardBackTermActive().first())
        store.setCardsPerSession(25)
        store.setSpeakingActive(true)
        store.setClozeActive(false)
        store.setFlashCardBackTerm(false)
        store.saveReviewSettings(mapOf("Flashcards" to true))

        val reopened = ReviewStoreImpl(file("review"))
        assertEquals(25, reopened.cardsPerSession().first())
        assertTrue(reopened.isSpeakingActive().first())
        assertFalse(reopened.isClozeActive().first())
        assertFalse(reopened.isFlashCardBackTermActive().first())
        assertEquals(mapOf("Flashcards" to true), reopened.reviewSettingsFlow().first())
    }

    /**
     * No reopen here: clearUtilStore must reset the same instance, so each read after it shows a
     * default again.
     */
    @Test
    fun utilStoreMapsItsValuesAndClearUtilStoreEmptiesIt() = runBlocking {
        val store = UtilStoreImpl(file("util"))
        store.saveTrackSeconds(mapOf(3 to 120))
        store.updateRatingController(RatingController(displayCount = 2))
        store.saveVocabularySearchQueries(mapOf("es" to VocabularySearchQuery(course = "Course" to 4)))
        assertEquals(mapOf(3 to 120), store.observeTrackSeconds().first())
        assertEquals(2, store.ratingControllerFlow().first().displayCount)
        assertEquals("Course" to 4, store.vocabularySearchQueries().first()["es"]?.course)

        store.clearUtilStore()
        assertEquals(emptyMap<Int, Int>(), store.observeTrackSeconds().first())
        assertEquals(RatingController(), store.ratingControllerFlow().first())
        // Flags are never written in this test, yet they are still checked to be empty after
        // clearing.
        assertEquals(emptyMap<String, Boolean>(), store.flags.first())
    }
}
