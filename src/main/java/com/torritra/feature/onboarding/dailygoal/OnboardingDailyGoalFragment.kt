/*
 * Hosts the daily-goal onboarding step in a fragment. Once the view exists, it attaches a
 * window-insets listener and sets up a toolbar with no title whose back icon navigates up. It then
 * fills the ComposeView with DailyGoalContent, passing the fragment itself.
 */
package com.torritra.feature.onboarding.dailygoal

import com.torritra.core.analytics.AnalyticsTracker
import android.view.View
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.findNavController
import com.torritra.feature.onboarding.R
import com.torritra.feature.onboarding.databinding.FragmentOnboardingDailyGoalBinding
import com.torritra.core.ui.FragmentHelper
import com.torritra.core.ui.WindowInsetsListener as InsetsListener
import javax.inject.Inject
import com.torritra.core.ui.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.ui.viewBinding

@AndroidEntryPoint(BaseFragment::class)
class OnboardingDailyGoalFragment : Hilt_OnboardingDailyGoalFragment(R.layout.fragment_onboarding_daily_goal) {

    @Inject
    lateinit var viewModelFactory: AnalyticsTracker

    /**
     * Binds lazily to the layout given to the constructor, so it can only be used once the view
     * exists, as in onViewCreated.
     */
    private val binding by viewBinding(FragmentOnboardingDailyGoalBinding::bind)

    override fun onViewCreated(view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view, InsetsListener(this))
        FragmentHelper.prepare(this)
        // With an empty title, the toolbar shows only the back icon.
        binding.toolbar.title = ""
        val navIcon =
            requireContext().getDrawable(R.drawable.ic_baseline_keyboard_backspace_24)
        binding.toolbar.apply {
            navigationIcon = navIcon
            setNavigationOnClickListener {
                findNavController().navigateUp()
            }
        }

        binding.composeView.apply {
            // Keeps the composition until the lifecycle of the fragment's view tree is destroyed,
            // rather than disposing it when the ComposeView detaches.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                DailyGoalContent(this@OnboardingDailyGoalFragment)
            }
        }
    }
}
