/*
 * Shows an upgrade screen as Compose content in the fragment's root view, and closes it when the
 * view model's upgrade delegate reports an error or a completed purchase. On view creation, the
 * fragment passes the prior-action navigation argument to the delegate and logs a visit event. It
 * then sets the content. Two coroutines collect the delegate's error and purchase flows, and each
 * event shows a dialog. Closing that dialog calls finishWithResult, which posts an "upgradeClosed"
 * result and pops the back stack.
 */
package com.torritra.core.premium

import com.torritra.core.analytics.AnalyticsTracker
import android.os.Bundle
import android.view.View
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torritra.core.premium.databinding.FragmentUpgradeTestBinding
import com.torritra.core.ui.FragmentHelper
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.ui.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.ui.ViewUtils

@AndroidEntryPoint(BaseFragment::class)
class UpgradeTestFragment : Hilt_UpgradeTestFragment(R.layout.fragment_upgrade_test) {
    private val viewModel: UpgradeViewModel by viewModels()
    private val binding by ViewUtils.viewBinding(this, FragmentUpgradeTestBinding::bind)
    private val navArgs: UpgradeTestFragmentArgs by navArgs()

    @Inject
    lateinit var analytics: AnalyticsTracker

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        FragmentHelper.onFragmentViewCreated(this)

        // This runs before setContent, so the delegate already holds the prior action when the
        // first composition happens.
        viewModel.upgradeDelegate.setAttemptedPriorAction(navArgs.attemptedPriorAction)
        analytics.trackEvent(
            "Upgrade page visited",
            bundleOf("Attempted prior action" to navArgs.attemptedPriorAction),
        )

        binding.root.apply {
            // Dispose of the Composition when the view's LifecycleOwner
            // is destroyed
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                UpgradeTestContent()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The collectors are cancelled when the view drops below STARTED and relaunched when
            // it returns, so no dialog is built while the view is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.upgradeDelegate.errorEvents().collectLatest {
                        // This dialog stays cancelable, so any dismissal finishes the screen,
                        // including back or an outside tap. The purchase dialog below is not
                        // cancelable, so only its OK button finishes.
                        MaterialAlertDialogBuilder(requireContext())
                            .setTitle(getString(R.string.restoring_title))
                            .setMessage(getString(R.string.restoring_unknown_error))
                            .setOnDismissListener { finishWithResult(this@UpgradeTestFragment) }
                            .show()
                    }
                }
                launch {
                    viewModel.upgradeDelegate.purchaseEvents().collectLatest {
                        MaterialAlertDialogBuilder(requireActivity())
                            .setTitle(getString(R.string.success_title))
                            .setMessage(getString(R.string.new_features_available_message))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.OK)) { _, _ ->
                                finishWithResult(this@UpgradeTestFragment)
                            }
                            .show()
                    }
                }
            }
        }
    }

    private companion object {
        fun finishWithResult(target: UpgradeTestFragment) {
            // When the fragment is below STARTED, for example if a dialog is dismissed after the
            // fragment stopped, no result is posted and the back stack is left alone.
            if (target.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                target.setFragmentResult(
                    "upgradeClosed",
                    Bundle(),
                )
                target.findNavController().popBackStack()
            }
        }
    }
}
