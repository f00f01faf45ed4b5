/*
 * Shows a modal offer of extra LingQs and reacts to the view model's result streams. Once the view
 * exists, four sibling coroutines collect the profile account, the updated credit count, request
 * failures and the loading flag, and each emission redraws the screen or shows a toast. Tapping
 * the offer button asks the view model for LingQs. Success shows the new total and pops this
 * fragment off the back stack, while failure only shows a toast and leaves the fragment open. Only
 * the loading flag switches between the progress indicator and the offer button.
 */
package com.torritra.core.premium

import com.torritra.core.analytics.AnalyticsTracker
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import com.torritra.core.model.user.LingQsOffer
import com.torritra.core.premium.databinding.FragmentUpgradeLingqsOfferBinding
import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.ui.hide
import com.torritra.core.ui.show
import com.torritra.core.ui.launchAndRepeatWithViewLifecycle
import com.torritra.core.ui.setupFragment
import com.torritra.core.ui.viewBinding
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.joda.time.DateTime

/**
 * Offers the user a fixed amount of extra LingQs.
 */
@AndroidEntryPoint(Fragment::class)
class LingQsOfferFragment : Hilt_LingQsOfferFragment(R.layout.fragment_upgrade_lingqs_offer) {
    @Inject
    lateinit var viewModelFactory: AnalyticsTracker

    private val viewModel: LingQsOfferViewModel by viewModels()
    private val binding by viewBinding(FragmentUpgradeLingqsOfferBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupFragment(this)
        // Tapping the root view or the close button pops the back stack entry named after this
        // class, and POP_BACK_STACK_INCLUSIVE removes that entry itself as well as any above it.
        binding.root.setOnClickListener { parentFragmentManager.popBackStack(LingQsOfferFragment::class.java.name, FragmentManager.POP_BACK_STACK_INCLUSIVE) }
        binding.btnClose.setOnClickListener { parentFragmentManager.popBackStack(LingQsOfferFragment::class.java.name, FragmentManager.POP_BACK_STACK_INCLUSIVE) }
        // The indicator stays hidden until the account stream or the loading flag changes it.
        binding.progressIndicator.hide()

        launchAndRepeatWithViewLifecycle {
            launch {
                // Each account emission only triggers a render, and collectLatest drops an
                // unfinished render when a newer value arrives. The offer is always the fixed
                // LimitOffer, and its amount fills both the title and the button templates.
                viewModel.accountRepository.observeProfileAccount().collectLatest { uiData ->
                    binding.apply {
                        progressIndicator.hide()
                        btnOffer.show()
                        val offer = LingQsOffer.LimitOffer
                        tvTitle.text = String.format(
                            Locale.getDefault(),
                            getString(R.string.get_lingqs_title),
                            offer.amount()
                        )
                        btnOffer.text = String.format(
                            Locale.getDefault(),
                            getString(R.string.get_lingqs_button),
                            offer.amount()
                        )
                        // The listener is replaced on every emission. DateTime().millis counts
                        // milliseconds, so integer division turns 12_345 ms into 12 s and drops
                        // the fraction.
                        btnOffer.setOnClickListener {
                            // Timestamp is sent in seconds
                            viewModel.getMoreLingQs(
                                LingQsOffer.LimitOffer,
                                DateTime().millis / 1000
                            )
                        }
                    }
                }
            }

            launch {
                viewModel.lingQsUpdated.collectLatest { updatedCredits ->
                    Toast.makeText(
                        requireContext(),
                        String.format(
                            Locale.getDefault(),
                            getString(R.string.get_lingqs_success),
                            updatedCredits
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                    // The toast is built and shown before popping, while requireContext() still
                    // returns an attached context.
                    parentFragmentManager.popBackStack(LingQsOfferFragment::class.java.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            }

            launch {
                // A failure keeps the fragment open so the user can tap the offer again.
                viewModel.requestFailed.collectLatest {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.request_error),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            launch {
                // The button is hidden while a request runs, so it cannot be tapped a second time.
                viewModel.isLoading.collectLatest { isLoading ->
                    if (isLoading) {
                        binding.progressIndicator.show()
                        binding.btnOffer.hide()
                    } else {
                        binding.progressIndicator.hide()
                        binding.btnOffer.show()
                    }
                }
            }
        }
    }
}
