/*
 * Builds a help menu screen. Each row either moves to another screen through the generated
 * navigation directions or hands work to the host activity, which must be MainActivity because
 * those rows cast to it. setupView wires every row once. The injected settings supply the help
 * video id, and three rows call openVideo to log an analytics event before opening the same page.
 */
package com.torritra.feature.more

import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.torritra.core.ui.BaseFragment
import com.torritra.core.ui.FragmentHelper
import com.torritra.MainActivity
import com.torritra.feature.more.databinding.FragmentHelpBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import com.torritra.core.datastore.SettingsManager
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.ui.resolveColor
import com.torritra.core.ui.viewBinding

@AndroidEntryPoint(BaseFragment::class)
class HelpFragment : Hilt_HelpFragment(R.layout.fragment_help) {

    private val binding: FragmentHelpBinding by viewBinding(FragmentHelpBinding::bind)

    @Inject
    lateinit var analytics: AnalyticsTracker

    /**
     * Set by Hilt injection; as a lateinit field it throws if read before injection.
     */
    @Inject
    lateinit var settings: SettingsManager

    override fun setupView(view: View) {
        FragmentHelper.prepare(this)
        // Keeps the content clear of the system bars
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // This replaces any padding on the root view with the bar sizes on each side, so a 24
            // px status bar gives 24 px of top padding.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            // Returning the insets unconsumed lets child views still receive them.
            insets
        }
        binding.apply {
            toolbar.title = getString(R.string.title_help)
            toolbar.navigationIcon =
                requireContext().getDrawable(R.drawable.ic_baseline_arrow_back_ios_24)
            toolbar.setNavigationIconTint(
                resolveColor(requireContext(), com.google.android.material.R.attr.colorOnSurface))
            toolbar.setNavigationOnClickListener {
                // Pops the parent fragment manager's back stack, returning to the screen that
                // added this one.
                parentFragmentManager.popBackStack()
            }

            settingsLayout.setOnClickListener {
                navigate(HelpFragmentDirections.actionFragmentHelpToSettings())
            }

            searchLayout.setOnClickListener {
                navigate(HelpFragmentDirections.actionFragmentHelpToFragmentSearch())
            }

            // The video id comes from the stored user options; because of the non-null assertion,
            // a missing options object throws when this row is tapped.
            videoLayout.setOnClickListener {
                (activity as MainActivity)
                    .startVideo(settings.getUserOptions()!!.twitterVideoHelpId)
            }

            chatLayout.setOnClickListener {
                (activity as MainActivity)
                    .startSupportChat()
            }

            emailLayout.setOnClickListener {
                (activity as MainActivity).startEmail()
            }

            feedbackLayout.setOnClickListener {
                navigate(HelpFragmentDirections.actionFragmentHelpToFragmentFeedback())
            }

            faqLayout.setOnClickListener {
                (activity as MainActivity).startWeb("https://help.example/support/solutions")
            }

            contactLayout.setOnClickListener {
                navigate(
                    HelpFragmentDirections
                        .actionFragmentHelpToContactFragment()
                )
            }

            removeLayout.setOnClickListener {
                // Logs the event first, then opens the same address through the activity; the docs
                // and share rows follow the same pair of calls.
                openVideo("https://videos.example/watch/help-intro")
                (activity as MainActivity).startWeb("https://videos.example/watch/help-intro")
            }

            docsLayout.setOnClickListener {
                openVideo("https://files.example/help-docs")
                (activity as MainActivity).startWeb("https://files.example/help-docs")
            }

            shareLayout.setOnClickListener {
                openVideo("https://support.google.com/docs/answer/2494822?hl=en&co=GENIE.Platform=Desktop")
                (activity as MainActivity).startWeb("https://support.google.com/docs/answer/2494822?hl=en&co=GENIE.Platform=Desktop")
            }

            reportLayout.setOnClickListener {
                (activity as MainActivity).reportProblem()
            }
        }
    }

    /**
     * Records a "Help video opened" event that carries the address under the "video url" key. It
     * opens nothing itself, so callers must launch the page separately.
     */
    fun openVideo(videoUrl: String) {
        val bundle = bundleOf("video url" to videoUrl)
        analytics.trackEvent("Help video opened", bundle)
    }
}
