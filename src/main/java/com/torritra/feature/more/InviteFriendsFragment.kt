/*
 * Shows a bottom sheet with the user's invite code, counts of accepted and pending invites and up
 * to five referral avatars, and lets the user copy or share the code. Clicks go to the view model,
 * whose flows carry results back. They are collected while the view is started and turned into
 * text, images, clipboard writes, toasts or a share chooser. The clipboard manager is fetched in
 * onViewCreated before the collectors launch, so copy events find it set.
 */
package com.torritra.feature.more

import com.torritra.core.analytics.AnalyticsTracker
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.torritra.core.ui.BaseBottomSheetFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torritra.feature.more.databinding.FragmentInviteFriendsBinding
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.ui.highlightParts
import com.torritra.core.ui.setHeight
import com.torritra.core.ui.viewBinding
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseBottomSheetFragment::class)
class InviteFriendsFragment : Hilt_InviteFriendsFragment() {
    val binding by viewBinding(FragmentInviteFriendsBinding::bind)
    private val viewModel by viewModels<InviteFriendsViewModel>()

    @Inject
    lateinit var analytics: AnalyticsTracker
    /**
     * Set in onViewCreated; the copy collector uses a safe call, so if it were unset the clip
     * would be skipped but the toast still shown.
     */
    var clipboardManager: ClipboardManager? = null

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment machinery adds the returned view itself.
        return inflater.inflate(R.layout.fragment_invite_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When there is no dialog or no sheet container, the default sheet height is kept.
        dialog?.findViewById<View>(R.id.design_bottom_sheet)?.let {
            val bottomSheet = BottomSheetBehavior.from(it)
            val height = resources.displayMetrics.heightPixels
            // On a 2000 px tall screen the sheet peeks at, and the root is sized to, 1840 px,
            // leaving a 160 px strip above it.
            bottomSheet.peekHeight = height - 160
            binding.root.setHeight(height - 160)
        }

        analytics.track("Invite friends visited", null)
        clipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        with(binding) {
            binding.copyLinkText.setOnClickListener {
                viewModel.onCopyCodeClick()
            }
            binding.closeButton.setOnClickListener {
                dismiss()
            }
            // Goes through the same view-model handler as the copy link, with true; the view model
            // decides which result flow then emits.
            binding.inviteButton.setOnClickListener {
                viewModel.onCopyCodeClick(true)
            }
            // The text marks its highlighted parts with "**"; the first two marked parts are highlighted
            binding.descriptionText.text = with(getString(R.string.invite_friends_description)) {
                // For "Get **one** free, or **two** more", the shown text is "Get one free, or two
                // more" with "one" and "two" highlighted. With no markers, substringAfter returns
                // the whole string, so both parts become the full text.
                highlightParts(
                    replace("**", ""),
                    arrayOf(
                        substringAfter("**").substringBefore("**"),
                        substringAfter("**").substringAfter("**").substringAfter("**").substringBefore("**")
                    )
                )
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collectors are cancelled when the view stops and relaunched when it starts again,
            // and they end with the view's lifecycle.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.acceptedUsCount.collectLatest {
                        // Formats with the device locale so the digits match the user's language.
                        binding.acceptedCountText.text = String.format(Locale.getDefault(), "%d", it)
                    }
                }
                launch {
                    viewModel.pendingUsCount.collectLatest {
                        binding.pendingCountText.text = String.format(Locale.getDefault(), "%d", it)
                    }
                }
                launch {
                    viewModel.inviteCode.collectLatest {
                        binding.linkText.text = it
                    }
                }
                launch {
                    viewModel.referrals.collectLatest { referrals ->
                        if (referrals.isNotEmpty()) {
                            // Only five image slots exist, so eight referrals fill slots 1 to 5
                            // and the rest are ignored. With three referrals, slots 4 and 5 keep
                            // whatever they showed before.
                            val maxCount = if (referrals.size > 5) 5 else referrals.size
                            for (i in 0 until maxCount) {
                                val view = when (i) {
                                    0 -> binding.referralImage1
                                    1 -> binding.referralImage2
                                    2 -> binding.referralImage3
                                    3 -> binding.referralImage4
                                    4 -> binding.referralImage5
                                    else -> null
                                }
                                view?.let {
                                    // A referral without an image leaves its slot unchanged.
                                    referrals.getOrNull(i)?.image?.let { url ->
                                        Glide.with(requireContext()).load(url)
                                            .transform(CircleCrop()).into(it)
                                    }
                                }
                            }
                        }
                    }
                }
                launch {
                    viewModel.copyCodeComplete.collectLatest {
                        // The emitted text is placed on the clipboard under a fixed label.
                        val clipboard = ClipData.newPlainText("Wordnest", it)
                        clipboardManager?.setPrimaryClip(clipboard)
                        Toast.makeText(requireContext(), getString(R.string.invite_friends_copied), Toast.LENGTH_SHORT).show()
                    }
                }
                launch {
                    viewModel.sendInviteStarted.collectLatest {
                        val sendIntent: Intent = Intent().apply {
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_TEXT, it)
                            type = "text/plain"
                        }
                        // A null title lets the system use its default chooser title, and the
                        // chooser shows the app picker each time.
                        val shareIntent = Intent.createChooser(sendIntent, null)
                        startActivity(shareIntent)
                    }
                }
            }
        }
    }
}
