/*
 * Drives an email sign-in screen that also offers Google and Facebook sign-in, and connects its
 * views to two view models. Both view models report loading through the same overlay layout and
 * report errors through the same text input. Their flows are collected only while the view is at
 * least STARTED. When the email view model emits a navigation event, the screen navigates and
 * passes along the address currently in the field.
 */
package com.torritra.feature.onboarding.magiclink

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.torritra.core.auth.SocialSignIn
import com.torritra.core.data.domain.DataResource
import com.torritra.feature.onboarding.AuthenticationViewModel
import com.torritra.feature.onboarding.R
import com.torritra.feature.onboarding.databinding.FragmentEmailLoginBinding
import com.torritra.core.ui.getThemeColor as getTypedValue
import com.torritra.core.ui.hide
import com.torritra.core.ui.navigateSafely
import com.torritra.core.ui.show
import com.torritra.core.ui.viewBinding
import com.torritra.core.ui.WindowInsetsListener as InsetsListener
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import com.torritra.core.ui.BaseFragment
import com.torritra.core.ui.FragmentHelper
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseFragment::class)
class EmailLoginFragment : Hilt_EmailLoginFragment(R.layout.fragment_email_login) {
    private val binding by viewBinding(FragmentEmailLoginBinding::bind)
    /**
     * Both view models come from viewModels(), so each is scoped to this fragment rather than to
     * its activity.
     */
    private val viewModel: EmailLoginViewModel by viewModels()
    private val authenticationViewModel: AuthenticationViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ViewCompat.setOnApplyWindowInsetsListener(view, InsetsListener(this))
        FragmentHelper.prepare(this)
        binding.apply {
            toolbar.navigationIcon =
                requireContext().getDrawable(com.torritra.core.ui.R.drawable.ic_baseline_arrow_back_24)
            // The tint is resolved from the colorSecondary theme attribute of the current context.
            toolbar.setNavigationIconTint(requireContext().getTypedValue(R.attr.colorSecondary))
            toolbar.setNavigationOnClickListener(NavigateUpListener(this@EmailLoginFragment))
            text.addTextChangedListener(EmailTextWatcher(this, this@EmailLoginFragment))
            button.setOnClickListener(SubmitClickListener(this, this@EmailLoginFragment))
            googleButton.setOnClickListener { authenticationViewModel.signInWithGoogle(SocialSignIn.Google.signIn()) }
            facebookButton.setOnClickListener { authenticationViewModel.signInWithFacebook(SocialSignIn.Facebook.signIn()) }
        }

        // Collect view model state and events while the view is at least started
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels every child collector when the view drops below STARTED
            // and launches them again when it returns.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.status.collectLatest {
                        // Only LOADING shows the layout; every other status, including error,
                        // hides it.
                        if (it == DataResource.Status.LOADING) {
                            binding.layout.show()
                        } else {
                            binding.layout.hide()
                        }
                    }
                }
                launch {
                    viewModel.errorMessage.collectLatest {
                        // The emitted message is ignored, so this always shows the same validation
                        // string.
                        binding.textInputLayout.error = getString(R.string.email_validation_error)
                    }
                }
                launch {
                    // Google's or Facebook's sign-in went through.
                    authenticationViewModel.loginFlow.filterNotNull().collect { startOnboarding() }
                }
                launch {
                    authenticationViewModel.statusFlow.filterNotNull().collect {
                        // Both status flows toggle the same layout, so the latest emission wins.
                        // For example, if email status is LOADING and the social status then emits
                        // SUCCESS, the layout is hidden.
                        if (it == DataResource.Status.LOADING) binding.layout.show() else binding.layout.hide()
                        // This replaces any email validation error that is already shown in the
                        // same field.
                        if (it == DataResource.Status.ERROR) binding.textInputLayout.error = getString(R.string.social_login_error)
                    }
                }
                launch {
                    viewModel.navigationEvent.collectLatest {
                        // The event's value is ignored, and the email is read from the field when
                        // the event arrives, not when the button was pressed.
                        findNavController().navigateSafely(SendLinkAction(binding.text.text.toString()), null)
                    }
                }
            }
        }
    }
}
