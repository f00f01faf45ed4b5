/*
 * Holds the email sign-in screen's listeners and its navigation action. Typing clears the field's
 * error, the submit button hands the typed text to the fragment's EmailLoginViewModel, and the
 * back button navigates up. SendLinkAction carries the address to the check email screen.
 */
package com.torritra.feature.onboarding.magiclink

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import com.torritra.feature.onboarding.R
import com.torritra.feature.onboarding.databinding.FragmentEmailLoginBinding

/** Typing clears the refused address's error. */
class EmailTextWatcher(
    private val binding: FragmentEmailLoginBinding,
    private val fragment: EmailLoginFragment,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) {
        // Runs on any change to the text, whether characters are added or deleted.
        binding.textInputLayout.error = null
    }
}

/** Sends the sign-in link to the typed address. */
class SubmitClickListener(
    private val binding: FragmentEmailLoginBinding,
    private val fragment: EmailLoginFragment,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The viewModels delegate looks the view model up in the fragment's store, so each click
        // reaches the same instance as any other viewModels() lookup on that fragment, not a new
        // one.
        val viewModel: EmailLoginViewModel by fragment.viewModels()
        viewModel.sendLink(binding.text.text.toString())
    }
}

class NavigateUpListener(private val fragment: EmailLoginFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.findNavController().navigateUp()
    }
}

/** From the email sign-in to the screen that waits for the link sent to [email]. */
data class SendLinkAction(val email: String) : NavDirections {
    override val actionId: Int = R.id.action_email_login_to_check_email
    /**
     * The address travels in the arguments bundle under the key "email".
     */
    override val arguments: Bundle get() = bundleOf("email" to email)
}
