/*
 * Shows an onboarding page about what the user can achieve: a toolbar with a back arrow, a
 * recycler of three fixed cards built in code, and a start button. Hilt injects the analytics
 * tracker, and the view model handles library setup. Both the back arrow and the button leave the
 * page by navigating up.
 */
package com.torritra.feature.onboarding

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torritra.feature.onboarding.databinding.FragmentOnboardingAchieveBinding
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.ui.viewBinding
import com.torritra.core.ui.BaseFragment
import com.torritra.core.common.util.LocaleConstants
import com.torritra.core.ui.WindowInsetsListener
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.common.util.LanguageUtils.languageName as getLanguageName
import javax.inject.Inject

/**
 * Hilt generates Hilt_OnboardingAchieveFragment, which extends BaseFragment and injects fields
 * when the fragment attaches, so factory is set by the time onViewCreated runs.
 */
@AndroidEntryPoint(BaseFragment::class)
class OnboardingAchieveFragment : Hilt_OnboardingAchieveFragment(R.layout.fragment_onboarding_achieve) {
    /**
     * Used only by the start button to log its event.
     */
    @Inject
    lateinit var factory: AnalyticsTracker

    private val binding by viewBinding(FragmentOnboardingAchieveBinding::bind)
    /**
     * Scoped to this fragment, so it survives configuration changes but not leaving the page.
     */
    private val viewModel: OnboardingFinishViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ViewCompat.setOnApplyWindowInsetsListener(view, WindowInsetsListener(this))
        enableBackNavigation()
        // The library of the active language gets ready while this page shows.
        if (savedInstanceState == null) viewModel.initLibrary()
        with(binding) {
            // The title is cleared so the toolbar shows only the back icon.
            toolbar.title = ""
            toolbar.navigationIcon = requireContext().getDrawable(R.drawable.ic_back)
            toolbar.setNavigationOnClickListener {
                findNavController().navigateUp()
            }
            val layoutManager = LinearLayoutManager(requireContext())
            recycler.layoutManager = layoutManager
            // The items are filled inside apply before the adapter is assigned, so the recycler
            // has all three cards when it first binds.
            recycler.adapter = with(requireContext()) {
                OnboardingAchieveAdapter().apply {
                    // The name is looked up once for the chineseESpeak code and is shared by the
                    // strings of the second and third cards.
                    val languageName = getLanguageName(this@with, LocaleConstants.chineseESpeak)
                    // Each entry uses view type 0
                    items.add(
                        OnboardingAchieveAdapter.Entry(
                            0,
                            OnboardingAchieveAdapter.Item(
                                title = getString(R.string.onboarding_achieve_title_goal_set),
                                image = R.drawable.onboarding_achive_1,
                                text = getString(R.string.onboarding_achieve_pick_one_goal),
                            ),
                        ),
                    )

                    items.add(
                        OnboardingAchieveAdapter.Entry(
                            0,
                            OnboardingAchieveAdapter.Item(
                                title = getString(R.string.onboarding_achieve_title_tracking_words),
                                image = R.drawable.onboarding_achive_2,
                                text = getString(
                                    R.string.onboarding_achieve_track_set_goals,
                                    languageName,
                                ),
                            ),
                        ),
                    )

                    items.add(
                        OnboardingAchieveAdapter.Entry(
                            0,
                            OnboardingAchieveAdapter.Item(
                                title = getString(
                                    R.string.onboarding_achieve_title_reading,
                                    languageName,
                                ),
                                image = R.drawable.onboarding_achive_3,
                                text = getString(R.string.onboarding_achieve_read_any_content),
                            ),
                        ),
                    )
                }
            }
            // The event is logged before navigating up, so it is sent even though the page closes
            // right after.
            button.setOnClickListener {
                factory.logEvent("onboard_ready_start")
                findNavController().navigateUp()
            }
        }
    }
}
