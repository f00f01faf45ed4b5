package com.torritra.feature.notifications

import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torritra.feature.notifications.databinding.FragmentNotificationsBinding
import kotlinx.coroutines.launch

/** A pull refreshes the list, and the indicator stops after a short delay. */
class NotificationsRefreshListener(
    private val fragment: NotificationsFragment,
    private val binding: FragmentNotificationsBinding,
) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.viewModel.refresh()
        fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.postRefreshAfterDelay(binding) }
    }
}
