/*
 * Shows the address the link went to and a resend button, and signs in with the code when the
 * screen was opened with one. Two collectors follow the sign-in, and they are active only while
 * the view is started. The progress layout shows during LOADING, ERROR swaps the text for a
 * refusal, and any non-null login clears the back stack to home and opens the daily goal page.
 */
package com.torritra.feature.onboarding.magiclink

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import com.torritra.core.data.domain.DataResource
import com.torritra.core.ui.BaseFragment
import com.torritra.core.ui.FragmentHelper
import com.torritra.core.ui.hide
import com.torritra.core.ui.show
import com.torritra.core.ui.viewBinding
import com.torritra.core.ui.WindowInsetsListener as InsetsListener
import com.torritra.feature.onboarding.AuthenticationViewModel
import com.torritra.feature.onboarding.R
import com.torritra.feature.onboarding.databinding.FragmentCheckEmailBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * Waits for the sign-in link sent to the email, which can be sent again. The link opens the app
 * here with its code, which signs the user in and starts the onboarding.
 */
@AndroidEntryPoint(BaseFragment::class)
class CheckEmailFragment : Hilt_CheckEmailFragment(R.layout.fragment_check_email) {
    private val binding by viewBinding(FragmentCheckEmailBinding::bind)
    private val viewModel: CheckEmailViewModel by viewModels()
    private val authenticationViewModel: AuthenticationViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ViewCompat.setOnApplyWindowInsetsListener(view, InsetsListener(this))
        FragmentHelper.prepare(this)
        binding.text.text = getString(R.string.check_email_sent, viewModel.args.email)
        binding.button.setOnClickListener { viewModel.resend() }
        val code = viewModel.args.code
        // This runs only on first creation: after a recreation savedInstanceState is non-null, so
        // the same code isn't sent a second time.
        if (savedInstanceState == null && code != null) authenticationViewModel.signInWithCode(code)
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    authenticationViewModel.statusFlow.collect {
                        if (it == DataResource.Status.LOADING) binding.layout.show() else binding.layout.hide()
                        // Nothing puts the sent-to text back after an error, so the refusal stays
                        // until the view is created again.
                        if (it == DataResource.Status.ERROR) binding.text.text = getString(R.string.check_email_code_refused)
                    }
                }
                launch {
                    authenticationViewModel.loginFlow.filterNotNull().collect { startOnboarding() }
                }
            }
        }
    }
}

/** Signed in: the home starts afresh, with the onboarding's first step over it. */
internal fun Fragment.startOnboarding() {
    val navController = findNavController()
    // Popping up to nav_graph inclusive empties the back stack, leaving home as its only entry,
    // and the daily goal page then goes on top of it. Back from the daily goal page therefore
    // lands on home.
    navController.navigate(R.id.homeFragment, null, navOptions { popUpTo(R.id.nav_graph) { inclusive = true } })
    navController.navigate(R.id.onboardingDailyGoalFragment)
}
