/*
 * Lists dictionary languages during onboarding, shows a loading indicator, and moves on once a
 * language is chosen. The view gets a toolbar and a list adapter whose click listener wraps this
 * fragment. Three view model flows are collected only while the view is at least STARTED: status
 * toggles the indicator, languages fill the adapter, and each selected emission navigates onward.
 */
package com.torritra.feature.onboarding

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import com.torritra.core.data.domain.DataResource
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.feature.dictionary.DictionaryLocaleListener
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.ui.BaseFragment
import com.torritra.core.ui.NavigationClickListener
import com.torritra.core.ui.WindowInsetsListener as InsetsListener
import com.torritra.core.ui.FragmentHelper
import com.torritra.feature.onboarding.databinding.FragmentOnboardingDictionaryLocaleBinding
import com.torritra.core.ui.getThemeColor
import com.torritra.core.ui.gone
import com.torritra.core.ui.viewBinding

@AndroidEntryPoint(BaseFragment::class)
class OnboardingDictionaryLocaleFragment : Hilt_OnboardingDictionaryLocaleFragment(R.layout.fragment_onboarding_dictionary_locale) {

    @Inject
    lateinit var dictionaryLocaleHelper: AnalyticsTracker

    private val binding by viewBinding(FragmentOnboardingDictionaryLocaleBinding::bind)

    private val viewModel: OnboardingDictionaryLocaleViewModel by viewModels()

    private lateinit var chooseDictionaryLanguageAdapter: ChooseDictionaryLanguageAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ViewCompat.setOnApplyWindowInsetsListener(view, InsetsListener(this))

        FragmentHelper.initialize(this)
        
        with(binding) {
            toolbar.title = ""
            // The icon and its tint come from resource and theme attribute IDs given as raw
            // numbers.
            val navigationIcon = requireContext().getDrawable(2131231210)
            toolbar.navigationIcon = navigationIcon
            toolbar.setNavigationOnClickListener(NavigationClickListener(2, this@OnboardingDictionaryLocaleFragment))
            toolbar.setNavigationIconTint(requireContext().getThemeColor(2130969626))

            val layoutManager = LinearLayoutManager(requireContext())
            recyclerView.layoutManager = layoutManager
            // The adapter must be assigned here, before the collectors start, because the
            // languages collector reads this lateinit field.
            chooseDictionaryLanguageAdapter = ChooseDictionaryLanguageAdapter(
                clickListener = DictionaryLocaleListener(
                    fragment = this@OnboardingDictionaryLocaleFragment
                )
            )
            recyclerView.adapter = chooseDictionaryLanguageAdapter
        }

        // Using the view lifecycle rather than the fragment's stops collection when the view is
        // destroyed, so binding is never touched without a view.
        viewLifecycleOwner.lifecycleScope.launch {
            // The three child coroutines are cancelled on STOP and relaunched on START, so each
            // flow is collected again after the screen returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.status.collectLatest { status ->
                        if (status == DataResource.Status.LOADING) {
                            // Any status other than LOADING, such as success or error, hides the
                            // indicator.
                            binding.indicator.show()
                        } else {
                            binding.indicator.gone()
                        }
                    }
                }

                launch {
                    viewModel.languages.collectLatest {
                        chooseDictionaryLanguageAdapter.submitList(it)
                    }
                }
                // The chosen locale is saved: the onboarding goes on to its achieve page.
                launch {
                    // Plain collect handles every emission, and each one navigates. popUpTo
                    // without inclusive clears back stack entries above homeFragment before the
                    // achieve page is pushed.
                    viewModel.selected.collect {
                        findNavController().navigate(R.id.onboardingAchieveFragment, null, navOptions { popUpTo(R.id.homeFragment) })
                    }
                }
            }
        }
    }
}
