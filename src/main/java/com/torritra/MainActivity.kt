package com.torritra

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import com.torritra.core.model.language.LanguageToLearn
import com.torritra.core.navigation.DeepLinkController
import com.torritra.core.navigation.NavGraphController
import com.torritra.databinding.ActivityMainBinding
import com.torritra.feature.reader.rating.RatingFragmentArgs
import com.torritra.feature.reader.rating.RatingsPopupDelegate
import com.torritra.ui.HomeViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * The launcher: hosts the navigation graph that the app's screens join, the home's bottom tabs
 * (shown on the tabs' own screens) and a loader over them, shown while the home's view model
 * fetches the user's languages. A language in beta gets its warning.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {

    private lateinit var binding: ActivityMainBinding

    @Inject
    lateinit var navGraphController: NavGraphController

    @Inject
    lateinit var deepLinkController: DeepLinkController

    @Inject
    lateinit var ratingsPopupDelegate: RatingsPopupDelegate

    private val viewModel: HomeViewModel by viewModels()

    private var betaWarning: AlertDialog? = null

    private val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        navGraphController.attach(navController)
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            navGraphController.openTab(item.itemId)
            true
        }
        navController.addOnDestinationChangedListener { _, destination, _ ->
            val tab = binding.bottomNavigation.menu.findItem(destination.id)
            binding.bottomNavigation.visibility = if (tab != null) View.VISIBLE else View.GONE
            tab?.isChecked = true
        }
        // The app's links open here, and the destinations they resolve to are navigated to; the
        // loader and the beta warning follow the home's view model. The link that started the app
        // is followed once its destinations' collector runs (the controller keeps none for later).
        var launchLink = intent?.dataString.takeIf { savedInstanceState == null }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch(start = CoroutineStart.UNDISPATCHED) { deepLinkController.navigationEventsFlow.collect { navGraphController.navigate(it) } }
                launchLink?.let { deepLinkController.deepLink(it, 0L) }
                launchLink = null
                // The rating popup opens here, as the lesson complete screen that asks for it is gone.
                launch { ratingsPopupDelegate.popupFlow.collect { navController.navigate(R.id.ratingFragment, RatingFragmentArgs(it).toBundle()) } }
                launch { viewModel.isLoading.collect { toggleLoader(it) } }
                launch { viewModel.betaWarning.collect { language -> language?.let { showBetaWarning(it) } } }
            }
        }
        // A user without a key goes through the onboarding, from its email sign-in.
        if (savedInstanceState == null && intent?.data == null) lifecycleScope.launch {
            if (viewModel.isSignedOut()) {
                navController.navigate(R.id.emailLoginFragment, null, navOptions { popUpTo(R.id.homeFragment) { inclusive = true } })
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.dataString?.let { deepLinkController.deepLink(it, 0L) }
    }

    override fun onDestroy() {
        betaWarning?.dismiss()
        navGraphController.detach(navController)
        super.onDestroy()
    }

    private fun showBetaWarning(language: LanguageToLearn) {
        if (betaWarning?.isShowing == true) return
        betaWarning = AlertDialog.Builder(this)
            .setTitle(R.string.beta_language_title)
            .setMessage(getString(R.string.beta_language_warning, language.title))
            .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.dismissBetaWarning(language.code) }
            .show()
    }

    fun hideBottomNavigation() {
        binding.bottomNavigation.visibility = View.GONE
    }

    fun toggleLoader(show: Boolean) {
        binding.loader.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun startWeb(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun startVideo(videoId: String) {
        startWeb("https://twitter.com/i/status/$videoId")
    }

    fun startSupportChat() {
        startEmail()
    }

    fun startEmail() {
        startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email))))
    }

    fun reportProblem() {
        val body = "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}\n\n"
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)))
            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_problem_subject))
            .putExtra(Intent.EXTRA_TEXT, body)
        startActivity(intent)
    }
}
