/*
 * Shows an upgrade popup whose message text and analytics events depend on the UpgradeReason
 * passed in the fragment arguments under "reason". onViewCreated reads that reason once and turns
 * it into an analytics source value, which it logs as an activation event. It then sets the
 * message and wires three click handlers that all use the same reason and source value. The layout
 * and close button log a close event and call goBack, while the upgrade button logs a pricing
 * click and navigates to the pricing destination.
 */
package com.torritra.core.premium

import com.torritra.core.analytics.AnalyticsTracker
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.torritra.core.ui.viewBinding
import com.torritra.core.analytics.data.LqAnalyticsValues
import com.torritra.core.premium.databinding.FragmentUpgradeGoPremiumBinding
import com.torritra.core.ui.UpgradeReason
import com.torritra.core.ui.FragmentHelper
import javax.inject.Inject
import com.torritra.core.ui.BaseFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseFragment::class)
class UpgradeGoPremiumFragment : Hilt_UpgradeGoPremiumFragment(R.layout.fragment_upgrade_go_premium) {
    private val viewModel: UpgradeGoPremiumViewModel by viewModels()
    private val binding by viewBinding(FragmentUpgradeGoPremiumBinding::bind)

    /**
     * Hilt assigns this before onViewCreated runs; reading it before injection throws, because it
     * is lateinit.
     */
    @Inject
    lateinit var analytics: AnalyticsTracker

    override fun onViewCreated(view: View) {
        FragmentHelper.prepare(this)
        // requireArguments throws if the fragment has no arguments, and the non-null cast throws
        // if "reason" is missing or is another type, so callers must always supply it.
        val reason =
            requireArguments().get("reason") as UpgradeReason
        // Both import-limit reasons share the ImportAfterLimit source. GENERATE_TTS, SIMPLIFY and
        // any other reason fall to the empty string, so the activation event is still logged, but
        // with an empty source.
        val analyticsSourceValue = when (reason) {
            UpgradeReason.LIMIT_IMPORTS -> LqAnalyticsValues.UpgradePopupSource.ImportAfterLimit.value
            UpgradeReason.LIMIT_IMPORTS_WORDS -> LqAnalyticsValues.UpgradePopupSource.ImportAfterLimit.value
            UpgradeReason.SENTENCES_TRANSLATIONS -> LqAnalyticsValues.UpgradePopupSource.SentenceTranslation.value
            UpgradeReason.LIMIT_WORDS -> LqAnalyticsValues.UpgradePopupSource.BlueWordClick.value
            UpgradeReason.CHALLENGES -> LqAnalyticsValues.UpgradePopupSource.ChallengeSignupPopup.value
            UpgradeReason.PLAYLISTS -> LqAnalyticsValues.UpgradePopupSource.PlaylistCreate.value
            else -> ""
        }
        analytics.logEvent(
            "Upgrade message activated",
            bundleOf("Attempted prior action" to analyticsSourceValue)
        )

        // This when is a statement with no else, so a reason not listed here leaves the layout's
        // own text in place. SIMPLIFY is handled here even though it has no analytics source
        // above.
        when (reason) {
            UpgradeReason.LIMIT_IMPORTS -> {
                binding.messageText.setText(getString(R.string.upgrade_message_import_limit_db))
                // This extra "Imports limit hit" event is sent only for LIMIT_IMPORTS,
                // LIMIT_IMPORTS_WORDS and SIMPLIFY, each tagged with Client set to android.
                val bundle = Bundle().apply {
                    putString("Client", "android")
                }
                analytics.logEvent("Imports limit hit", bundle)
            }

            UpgradeReason.LIMIT_IMPORTS_WORDS -> {
                binding.messageText.setText(getString(R.string.upgrade_message_import_limit_db))
                val bundle = Bundle().apply {
                    putString("Client", "android")
                }
                analytics.logEvent("Imports limit hit", bundle)
            }

            UpgradeReason.SENTENCES_TRANSLATIONS -> {
                binding.messageText.setText(getString(R.string.upgrade_message_sentences_translate_db))
            }

            UpgradeReason.LIMIT_WORDS -> {
                binding.messageText.setText(getString(R.string.upgrade_message_word_limit_db))
            }

            UpgradeReason.CHALLENGES -> {
                binding.messageText.setText(getString(R.string.upgrade_message_challenge_db))
            }

            UpgradeReason.PLAYLISTS -> {
                binding.messageText.setText(getString(R.string.upgrade_message_playlist_db))
            }

            UpgradeReason.GENERATE_TTS -> {
                binding.messageText.setText(getString(R.string.error_tts_member_only))
            }

            // SIMPLIFY reuses the import-limit message and logs the same "Imports limit hit" event
            // as the two import reasons.
            UpgradeReason.SIMPLIFY -> {
                binding.messageText.setText(getString(R.string.upgrade_message_import_limit_db))
                val bundle = Bundle().apply {
                    putString("Client", "android")
                }
                analytics.logEvent("Imports limit hit", bundle)
            }
        }

        // Tapping the background layout dismisses the popup just as the close button does. The
        // close event is logged only for the six reasons that have a source value, so GENERATE_TTS
        // and SIMPLIFY close without logging it.
        binding.layout.setOnClickListener {
            when (reason) {
                UpgradeReason.LIMIT_IMPORTS -> analytics.logEvent("Upgrade message popup close")
                UpgradeReason.LIMIT_IMPORTS_WORDS -> analytics.logEvent("Upgrade message popup close")
                UpgradeReason.SENTENCES_TRANSLATIONS -> analytics.logEvent("Upgrade message popup close")
                UpgradeReason.LIMIT_WORDS -> analytics.logEvent("Upgrade message popup close")
                UpgradeReason.CHALLENGES -> analytics.logEvent("Upgrade message popup close")
                UpgradeReason.PLAYLISTS -> analytics.logEvent("Upgrade message popup close")
                else -> {}
            }
            goBack()
        }
        binding.closeButton.setOnClickListener {
            when (reason) {
                UpgradeReason.LIMIT_IMPORTS -> analytics.logEvent("Upgrade message popup close")
                UpgradeReason.LIMIT_IMPORTS_WORDS -> analytics.logEvent("Upgrade message popup close")
                UpgradeReason.SENTENCES_TRANSLATIONS -> analytics.logEvent("Upgrade message popup close")
                UpgradeReason.LIMIT_WORDS -> analytics.logEvent("Upgrade message popup close")
                UpgradeReason.CHALLENGES -> analytics.logEvent("Upgrade message popup close")
                UpgradeReason.PLAYLISTS -> analytics.logEvent("Upgrade message popup close")
                else -> {}
            }
            goBack()
        }
        // The pricing click carries the same source value as the activation event, so both events
        // name the same prior action. This handler navigates forward through toPricing and does
        // not call goBack.
        binding.upgradeButton.setOnClickListener {
            analytics.logEvent(
                "Upgrade message popup to pricing click",
                bundleOf("Attempted prior action" to analyticsSourceValue)
            )
            findNavController().navigate(R.id.toPricing)
        }
    }
}
