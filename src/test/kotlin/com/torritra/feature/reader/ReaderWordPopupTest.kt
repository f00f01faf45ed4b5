package com.torritra.feature.reader

import android.os.SystemClock
import android.view.MotionEvent
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.TokenType
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.core.token.TokenFragment
import com.torritra.core.token.TokenFragmentArgs
import com.torritra.core.token.TokenViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** A word of a lesson tapped in the reader opens its popup; a card made there shows on the page. */
@RunWith(RobolectricTestRunner::class)
class ReaderWordPopupTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @After
    fun stop() = server.stop()

    private fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            if (condition()) return
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        error("Timed out")
    }

    @Test
    fun tappingAWordOpensItsPopupAndACardMadeThereIsHighlighted() {
        runBlocking {
            ProfileStoreImpl(app).updateLogin(Login(key = server.store.user.key))
            ProfileStoreImpl(app).updateProfile(Profile(language = "es"))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.lesson_fragment, bundleOf("lessonId" to 101))
        waitFor { host.childFragmentManager.primaryNavigationFragment is ReaderFragment }
        val reader = host.childFragmentManager.primaryNavigationFragment as ReaderFragment
        fun page() = reader.childFragmentManager.fragments.filterIsInstance<ReaderPageFragment>().firstOrNull { it.isResumed }
        waitFor { page()?.tvContent?.layout != null && page()!!.tvContent.text.isNotEmpty() }
        fun word(text: String) = reader.viewModel.pages.value[0].content.tokens.first { it.text == text }

        val page = page()!!
        val rect = page.tokenRect(word("mañana"), false)
        val x = page.tvContent.totalPaddingLeft + rect.exactCenterX()
        val y = page.tvContent.totalPaddingTop + rect.exactCenterY()
        val time = SystemClock.uptimeMillis()
        page.tvContent.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        page.tvContent.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        waitFor { host.childFragmentManager.primaryNavigationFragment is TokenFragment }
        val popup = host.childFragmentManager.primaryNavigationFragment as TokenFragment
        val args = TokenFragmentArgs.fromBundle(popup.requireArguments())
        assertEquals("mañana", args.popupData.word)
        assertEquals(TokenType.WordType, args.popupData.tokenType)
        assertEquals(101, args.lessonId)

        assertEquals(WordStatus.New, word("mañana").status)
        ViewModelProvider(popup)[TokenViewModel::class.java].updateCardStatus(CardStatus.New.value)
        waitFor { word("mañana").status == WordStatus.Card }
    }
}
