package com.torritra

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The start: starts the backend stand-in at the app's base URL setting, signs its sample user in
 * (without a key the app would start with the onboarding's sign-in), launches MainActivity in its host (Robolectric), prints the texts that the screen shows and saves the screen to
 * target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val backend = BackendServer().start(RuntimeEnvironment.getApplication().getString(R.string.api_base_url))
        val app = RuntimeEnvironment.getApplication()
        val user = backend.store.user
        runBlocking {
            ProfileStoreImpl(app).updateLogin(Login(key = user.key))
            ProfileStoreImpl(app).updateProfile(Profile(id = user.id, username = user.username, language = user.activeLanguage))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(100) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(30)
        }
        val root = activity.window.decorView
        println("Screen texts:")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to ${file.absolutePath}")
        backend.stop()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
