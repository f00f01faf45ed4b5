/*
 * Shows a premium upgrade screen whose layout depends on which prior action, passed as a
 * navigation argument, led the user here. onViewCreated fills in the static text, click handlers
 * and two Compose hosts (billing and Google promo) that share the fragment's single
 * UpgradeViewModel. While the view is at least STARTED it collects four view model flows: success,
 * loading, wallpapersList (treated as an error) and googlePromoType, which rearranges the
 * sections. Most dismissals go through closeUpgrade; only the billing UI's click finishes the
 * whole activity instead.
 */
package com.torritra.core.premium

import com.torritra.core.analytics.AnalyticsTracker
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torritra.core.analytics.data.LqAnalyticsValues.UpgradePopupSource
import com.torritra.core.data.domain.DataResource
import com.torritra.core.premium.databinding.FragmentUpgradeBinding
import com.torritra.core.ui.FragmentHelper.setUpFragment
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.ui.hide
import com.torritra.core.ui.resolveColor
import com.torritra.core.ui.setTextWithLink
import com.torritra.core.ui.show
import com.torritra.core.ui.viewBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.ui.fromHtml
import com.torritra.core.ui.LinkTouchMovementMethod
import java.util.Locale
import javax.inject.Inject

/**
 * The generated Hilt base class receives the layout id, so the Fragment constructor inflates
 * fragment_upgrade and the binding delegate binds to that view.
 */
@AndroidEntryPoint(Fragment::class)
class UpgradeFragment : Hilt_UpgradeFragment(R.layout.fragment_upgrade) {
    /**
     * Hilt fills this in before onViewCreated runs, so it is safe to use from there on but not
     * from a constructor or field initializer.
     */
    @Inject
    lateinit var analytics: AnalyticsTracker

    /**
     * Scoped to this fragment, so the billing UI, the promo UI and every collector below read and
     * write the same instance.
     */
    private val viewModel: UpgradeViewModel by viewModels()
    private val binding by viewBinding(FragmentUpgradeBinding::bind)
    /**
     * attemptedPriorActionBeforePremium is compared against UpgradePopupSource values to pick the
     * header text and whether the login button shows.
     */
    private val args by navArgs<UpgradeFragmentArgs>()

    /**
     * The STARTED check makes a late call, such as a dialog dismissed after the fragment stopped,
     * do nothing instead of popping the back stack. A caller listening for the "upgradeClosed" key
     * gets an empty bundle just before this screen is popped.
     */
    fun closeUpgrade() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            setFragmentResult("upgradeClosed", bundleOf())
            findNavController().popBackStack()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Pads only the app bar by the system bars' top inset and returns the insets unconsumed,
        // so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            val windowInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.appBarLayout.updatePadding(top = windowInsets.top)
            insets
        }
        setUpFragment(this)

        // Passes the source to the view model before any of its flows are collected below.
        viewModel.setSource(args.attemptedPriorActionBeforePremium)

        analytics.logEvent(
            "Upgrade page visited",
            bundleOf("Attempted prior action" to args.attemptedPriorActionBeforePremium)
        )

        binding.btnClose.setOnClickListener {
            closeUpgrade()
        }

        binding.btnLoginRegister.apply {
            // The trailing lambda closes the screen, so the linked part of the text acts as a way
            // out for users who already pay.
            setTextWithLink(
                mainText = getString(R.string.screen_upgrade_login_signup_text),
                linkText = getString(R.string.screen_upgrade_already_paying),
                textColorFrom = com.torritra.core.ui.R.attr.colorSecondary
            ) {
                closeUpgrade()
            }
        }

        binding.apply {
            // Blue-word clicks get a plain call to subscribe; every other source gets the longer
            // text with a coloured part.
            val isFromBlueWordClick = args.attemptedPriorActionBeforePremium ==
                UpgradePopupSource.BlueWordClick.value

            tvPremiumFeatures.apply {
                if (isFromBlueWordClick) {
                    text = getString(R.string.screen_upgrade_begin_subscription)
                } else {
                    // Colours only the first occurrence of subText. If it is not found, indexOf
                    // returns -1, setSpan throws, and the catch leaves the whole text uncoloured
                    // but still shown.
                    val color = ForegroundColorSpan(requireContext().resolveColor(R.attr.colorOnPrimary))
                    val spannableStringBuilder = SpannableStringBuilder(
                        getString(R.string.screen_upgrade_get_more_premium_features)
                    )
                    val subText = getString(R.string.screen_upgrade_get_more)
                    try {
                        spannableStringBuilder.setSpan(
                            color,
                            spannableStringBuilder.indexOf(subText),
                            spannableStringBuilder.indexOf(subText) + subText.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
                }
            }
            // Hidden at first; the googlePromoType collector shows it again for the promo pricing
            // versions.
            tvRestorePremiumDev.hide()
            // The count is a fixed string formatted into the resource's placeholder using the
            // device locale.
            tvDevLists.text =
                String.format(
                    Locale.getDefault(),
                    getString(R.string.screen_google_premium_content),
                    "25,704"
                )
            // Clears any text transformation so the HTML spans set below survive, and lets
            // LinkTouchMovementMethod handle taps on their links.
            tvPromoDevAuthor.apply {
                transformationMethod = null
                movementMethod = LinkTouchMovementMethod
            }
            tvDevAuthor.apply {
                transformationMethod = null
                movementMethod = LinkTouchMovementMethod
            }

            // The login/register link is shown only when the user arrived from registration.
            if (args.attemptedPriorActionBeforePremium ==
                UpgradePopupSource.Registration.value
            ) {
                btnLoginRegister.show()
            } else {
                btnLoginRegister.hide()
            }

            tvPromoDevAuthor.setText(
                fromHtml(requireContext(), getString(R.string.screen_upgrade_promo_dev_author)),
                TextView.BufferType.SPANNABLE
            )
            tvDevAuthor.setText(
                fromHtml(requireContext(), getString(R.string.screen_upgrade_dev_author)),
                TextView.BufferType.SPANNABLE
            )

            // The app bar is marked selected whenever the content is scrolled away from the top
            // (scrollY > 0) and deselected at the very top.
            scrollView.setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                    appBarLayout.isSelected = scrollY > 0
                }
            )

            cvBilling.apply {
                // Disposes the composition together with the fragment's view, not the fragment
                // itself, so it is not kept alive across view recreation.
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                setContent {
                    UpgradeUi(
                        viewModel = viewModel,
                        onClick = { activity?.finish() }
                    )
                }
            }
            // The spinner starts hidden and is shown only when the loading flow reports LOADING.
            llSpinner.hide()
            groupGooglePromo.apply {
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                setContent {
                    GooglePromoUi(viewModel = viewModel)
                }
            }

            // repeatOnLifecycle cancels the collectors when the view drops below STARTED and
            // restarts them on return. Each flow gets its own launch so one collector suspending
            // does not block the others.
            viewLifecycleOwner.lifecycleScope.launch {
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    launch {
                        // Every success emission hides the spinner and opens a new dialog;
                        // dismissing that dialog by any means closes the screen.
                        viewModel.success.collectLatest {
                            binding.llSpinner.hide()
                            MaterialAlertDialogBuilder(requireContext()).setTitle(getString(R.string.general_success))
                                .setMessage(getString(R.string.screen_upgrade_successful))
                                .setOnDismissListener {
                                    closeUpgrade()
                                }.show()
                        }
                    }
                    launch {
                        // Only LOADING acts here, swapping the content for the spinner; other
                        // statuses change nothing in this collector.
                        viewModel.loadingStatus.collectLatest { loadingState ->
                            if (loadingState == DataResource.Status.LOADING) {
                                binding.llSpinner.show()
                                binding.scrollView.hide()
                            }
                        }
                    }

                    launch {
                        // Any emission, whatever its value, is treated as a load failure. Because
                        // the dialog cannot be cancelled, OK is the only way out, and it closes
                        // the screen.
                        viewModel.wallpapersList.collectLatest {
                            MaterialAlertDialogBuilder(requireActivity())
                                .setTitle(getString(R.string.screen_main_error_loading_popup))
                                .setMessage(
                                    getString(
                                        R.string.screen_upgrade_the_download_information_could_not_be_get
                                    )
                                )
                                .setNegativeButton(getString(R.string.action_ok)) { _, _ ->
                                    closeUpgrade()
                                }
                                .setCancelable(false)
                                .show()
                        }
                    }

                    launch {
                        viewModel.googlePromoType.collectLatest { pricingAB ->
                            binding.apply {
                                // An empty value leaves the current layout untouched.
                                if (pricingAB.isNotEmpty()) {
                                    // True only for the flexible price version or
                                    // "special-welcome"; both show the promo UI and the restore
                                    // text.
                                    val versionCheck =
                                        pricingAB == PricingHelper.getFlexiblePriceVersion() ||
                                            pricingAB == "special-welcome"
                                    if (versionCheck) {
                                        tvPremiumFeatures.hide()
                                        groupGooglePromo.show()
                                        tvRestorePremiumDev.show()
                                        // Null when the matching getter on the view model returns
                                        // null, which sends the layout to the fallback branch
                                        // below.
                                        val specialOffer =
                                            if (pricingAB ==
                                                PricingHelper.getFlexiblePriceVersion()
                                            ) {
                                                viewModel.getGooglePricing()
                                            } else if (pricingAB == "special-welcome") {
                                                viewModel.getSpecialWelcome()
                                            } else {
                                                null
                                            }
                                        if (specialOffer != null) {
                                            // Reassigning layoutParams is what makes
                                            // ConstraintLayout apply the new anchor; here
                                            // tvTappable is placed below the restore text.
                                            val layoutParams = tvTappable.layoutParams as ConstraintLayout.LayoutParams
                                            layoutParams.topToBottom = R.id.tv_restore_premium_dev
                                            tvTappable.layoutParams = layoutParams
                                            groupGooglePromo.show()
                                        } else {
                                            // Fallback: the features text comes back, the restore
                                            // text moves under it, tvTappable moves under the
                                            // restore text, and the promo block is hidden again.
                                            tvPremiumFeatures.show()
                                            val params =
                                                tvRestorePremiumDev.layoutParams as ConstraintLayout.LayoutParams
                                            params.apply {
                                                topToBottom = R.id.tv_premium_features
                                            }
                                            tvRestorePremiumDev.layoutParams = params
                                            val promoTextLayoutParams =
                                                tvTappable.layoutParams as ConstraintLayout.LayoutParams
                                            promoTextLayoutParams.topToBottom = R.id.tv_restore_premium_dev
                                            tvTappable.layoutParams = promoTextLayoutParams
                                            groupGooglePromo.hide()
                                        }
                                    } else {
                                        // For any other pricing version the screen returns to the
                                        // plain layout: features shown, promo and restore text
                                        // hidden, and tvTappable anchored directly under the
                                        // features text.
                                        tvPremiumFeatures.show()
                                        tvRestorePremiumDev.hide()
                                        groupGooglePromo.hide()

                                        val promoTextLayoutParams =
                                            tvTappable.layoutParams as ConstraintLayout.LayoutParams
                                        promoTextLayoutParams.topToBottom = R.id.tv_premium_features
                                        tvTappable.layoutParams = promoTextLayoutParams
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
