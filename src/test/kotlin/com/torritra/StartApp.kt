package com.torritra

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.data.repository.LoginRepository
import com.torritra.core.network.NetworkModule
import com.torritra.core.network.interceptors.PostInterceptor
import com.torritra.feature.library.LibraryAdapter
import com.torritra.feature.library.LibraryFragment
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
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
 * by the email sign-in's link (without a key the app would start with the onboarding's sign-in), launches MainActivity in its host (Robolectric), prints the texts that the screen shows and saves the screen to
 * target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val backend = BackendServer().start(RuntimeEnvironment.getApplication().getString(R.string.api_base_url))
        val app = RuntimeEnvironment.getApplication()
        // The sample user signs in as the email sign-in does: the link's code gives the login (key and
        // token) and the profile, which the app stores.
        val profiles = ProfileStoreImpl(app)
        val api = NetworkModule.apiService(
            NetworkModule.retrofit(app, NetworkModule.okHttpClient(PostInterceptor(profiles, CoroutineScope(Dispatchers.IO))), NetworkModule.moshi()),
        )
        runBlocking {
            val login = LoginRepository(api, profiles)
            login.requestEmailLogin(backend.store.user.email.orEmpty())
            login.loginWithCode(Uri.parse(backend.store.outbox.last()).getQueryParameter("code").orEmpty())
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home asks for its shelves after the profile and settings: wait (two minutes at most)
        // until the rows on the screen show a shelf, none of them still loading.
        val home = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager
        fun rows(): List<LibraryAdapter.Item> {
            val library = home.fragments.filterIsInstance<LibraryFragment>().firstOrNull() ?: return emptyList()
            val list = library.binding.recyclerView
            return (0 until list.childCount).mapNotNull { library.contentAdapter.currentList.getOrNull(list.getChildAdapterPosition(list.getChildAt(it))) }
        }
        val end = System.currentTimeMillis() + 120_000
        do {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            Thread.sleep(30)
        } while (!(rows().any { it is LibraryAdapter.Item.ShelfHeader } && rows().none { it is LibraryAdapter.Item.ShelfLoading }) && System.currentTimeMillis() < end)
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
