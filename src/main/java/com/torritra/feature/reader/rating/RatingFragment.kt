/*
 * Shows a non-cancellable rating prompt whose UI is drawn in Compose, and logs an analytics event
 * when it appears. The view model's dismiss events then drive the navigation. Each event may open
 * the store page or the feedback screen, and then closes the dialog.
 */
package com.torritra.feature.reader.rating

import com.torritra.core.ui.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torritra.core.navigation.Destination
import com.torritra.core.navigation.NavGraphController
import com.torritra.feature.reader.R
import com.torritra.feature.reader.databinding.FragmentRatingBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import javax.inject.Inject
import com.torritra.core.ui.viewBinding

@AndroidEntryPoint(BaseFragment::class)
class RatingFragment : Hilt_RatingFragment() {
    val viewModel: RatingViewModel by viewModels()

    @Inject
    lateinit var navGraphController: NavGraphController

    /**
     * Bound from the already inflated view, so it is usable only after onCreateView returns.
     */
    private val binding by viewBinding(FragmentRatingBinding::bind)

    private val navArgs by navArgs<RatingFragmentArgs>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The returned view holds the compose view that binding looks up.
        return inflater.inflate(R.layout.fragment_rating, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Null when not shown as a dialog; otherwise outside taps no longer close it.
        dialog?.setCanceledOnTouchOutside(false)
        viewModel.analytics.logEvent("love dialog displayed", null)
        binding.composeView.apply {
            // Disposes the composition together with the fragment's view rather than when the
            // window detaches.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                RatingContent(this@RatingFragment)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while started and restarts after each stop, so events are not
            // handled in the background.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // Close the dialog whenever the view model asks for it, after opening what the user accepted
                    viewModel.dismissEvents.collectLatest { accepted ->
                        when (accepted) {
                            // The store URI is built from the app's own package name.
                            RatingContentType.Rate -> navGraphController.navigate(Destination.Web("market://details?id=${requireContext().packageName}"))
                            RatingContentType.Feedback -> findNavController().navigate(R.id.feedbackActivity)
                            else -> Unit
                        }
                        // Runs for every event, including ones that navigate nowhere.
                        dismiss()
                    }
                }
            }
        }
    }
}
