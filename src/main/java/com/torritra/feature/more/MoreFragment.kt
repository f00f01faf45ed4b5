/*
 * Wires the More tab's rows and promo banner to navigation and to MoreViewModel. Three rows
 * navigate to fixed destinations, and the close button forwards to the view model. Three flows
 * drive the notifications label and the visibility of the banner and its close button. Collection
 * runs only while the view is at least STARTED.
 */
package com.torritra.feature.more

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.torritra.core.ui.viewBinding
import com.torritra.feature.more.databinding.FragmentMoreBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/** The home's More tab: rows that open the notifications, help and invite friends, and the promo banner. */
@AndroidEntryPoint(Fragment::class)
class MoreFragment : Hilt_MoreFragment(R.layout.fragment_more) {

    private val binding by viewBinding(FragmentMoreBinding::bind)
    private val viewModel: MoreViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.notificationsRow.setOnClickListener { findNavController().navigate(R.id.notificationsFragment) }
        binding.helpRow.setOnClickListener { findNavController().navigate(R.id.helpFragment) }
        binding.inviteRow.setOnClickListener { findNavController().navigate(R.id.inviteFriendsFragment) }
        binding.promoClose.setOnClickListener { viewModel.onClosePromo() }
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the three collectors when the view drops below STARTED and
            // relaunches them on return, so the binding is not updated while stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // A positive count is formatted into the label, for example 3 gives the unread
                    // string with 3; zero or less restores the plain label.
                    viewModel.unreadNotifications.collect { unread ->
                        binding.notificationsRow.text =
                            if (unread > 0) getString(R.string.more_notifications_unread, unread) else getString(R.string.label_notifications)
                    }
                }
                launch { viewModel.canShowBanner.collect { binding.promoBanner.visibility = if (it) View.VISIBLE else View.GONE } }
                launch { viewModel.canShowPromoClose.collect { binding.promoClose.visibility = if (it) View.VISIBLE else View.GONE } }
            }
        }
    }
}
