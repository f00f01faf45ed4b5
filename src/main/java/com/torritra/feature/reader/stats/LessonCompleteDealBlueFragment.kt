package com.torritra.feature.reader.stats

import com.torritra.core.analytics.AnalyticsTracker
import android.os.Bundle
import android.view.View
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torritra.core.ui.BaseFragment
import com.torritra.feature.reader.R
import com.torritra.feature.reader.databinding.FragmentLessonCompleteDealBlueBinding
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.ui.FragmentHelper
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.feature.reader.stats.LessonCompleteDealBlueFragmentArgs as LessonCompleteDealBlueArgs
import com.torritra.core.ui.viewBinding

@AndroidEntryPoint(BaseFragment::class)
class LessonCompleteDealBlueFragment() : Hilt_LessonCompleteDealBlueFragment(R.layout.fragment_lesson_complete_deal_blue) {
    /**
     * Scoped to this fragment, so the state survives configuration changes but not leaving this
     * screen.
     */
    internal val viewModel: LessonCompleteDealBlueViewModel by viewModels()
    private val binding by viewBinding(FragmentLessonCompleteDealBlueBinding::bind)
    private val navArgs: LessonCompleteDealBlueArgs by navArgs()

    @Inject
    lateinit var analytics: AnalyticsTracker

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentHelper.setUpFragment(this)

        with(binding.tokenView) {
            // Disposes the composition together with the view tree lifecycle rather than the
            // fragment, so the Compose content does not outlive this view across back-stack
            // changes.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                LessonCompleteDealBlueScreen(viewModel)
            }
        }

        with(viewLifecycleOwner) {
            lifecycleScope.launch {
                // Every collector below runs only while the view is at least STARTED. All of them
                // are cancelled when it stops and started again on return, so no navigation fires
                // while the view is in the background.
                viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    launch {
                        viewModel.tokenWords.collectLatest {
                            // A null count is skipped. Only a non-null empty result moves on to
                            // the next screen.
                            if (it != null && it.isEmpty()) {
                                viewModel.navigate()
                            }
                        }
                    }
                    // Both lead on to the complete screen, which takes this page's place.
                    launch {
                        viewModel.navigateFlow.collectLatest { openLessonComplete() }
                    }
                    launch {
                        viewModel.removeFlow.collectLatest { openLessonComplete() }
                    }
                }
            }
        }
    }

    private fun openLessonComplete() {
        findNavController().navigate(
            R.id.lessonCompleteFragment,
            LessonCompleteFragmentArgs(navArgs.lessonId, true, navArgs.languageCode).toBundle(),
            NavOptions.Builder().setPopUpTo(R.id.lessonCompleteDealBlueFragment, true).build(),
        )
    }
}
