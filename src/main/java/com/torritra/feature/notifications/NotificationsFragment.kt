/*
 * Builds the notifications screen once its view exists. It sets up the toolbar, pull-to-refresh
 * and a divided list, then hands this fragment to the listener class wired to each of them. Data
 * flows one way, from four NotificationsViewModel flows into the adapter, the shimmer placeholder,
 * the message view and a snackbar, and is collected only while the view is at least started. The
 * layoutManager and adapter are assigned inside onViewCreated, so anything that reads them must
 * run after it. postRefreshAfterDelay is what turns the refresh spinner off.
 */
package com.torritra.feature.notifications

import com.torritra.core.common.util.ListConverter
import com.torritra.core.ui.AcceptAllInsets
import com.torritra.core.ui.DividerDecoration
import com.torritra.core.ui.MessageUtils as SnackbarUtils
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.isInvisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.torritra.feature.notifications.databinding.FragmentNotificationsBinding
import com.torritra.core.navigation.NavGraphController
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.ui.BaseFragment
import com.torritra.core.ui.FragmentHelper
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.ui.getColorFromAttr
import com.torritra.core.ui.hide
import com.torritra.core.ui.show
import com.torritra.core.ui.viewBinding

@AndroidEntryPoint(BaseFragment::class)
class NotificationsFragment : Hilt_NotificationsFragment(R.layout.fragment_notifications) {

    private val binding by viewBinding(FragmentNotificationsBinding::bind)
    internal val viewModel: NotificationsViewModel by viewModels()
    /**
     * Lateinit and assigned in onViewCreated before the list uses it; reading it any earlier
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var layoutManager: LinearLayoutManager
    private lateinit var notificationsAdapter: NotificationsAdapter

    @Inject
    lateinit var analytics: AnalyticsTracker

    @Inject
    lateinit var store: NavGraphController

    override fun onViewCreated(view: View) {
        FragmentHelper.prepare(this)
        ViewCompat.setOnApplyWindowInsetsListener(view, AcceptAllInsets(this))

        // Logged on every view creation, so returning from the back stack logs it again; no
        // parameters are attached.
        analytics.logEvent("Torritra inbox notifications opened", null)

        binding.toolbar.apply {
            title = getString(R.string.label_notifications)
            navigationIcon = requireContext().getDrawable(com.torritra.core.ui.R.drawable.ic_arrow_back)
            setNavigationIconTint(requireContext().getColorFromAttr(com.torritra.core.ui.R.attr.colorOnPrimary))
            setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
            inflateMenu(R.menu.menu_fragment_notifications)
            setOnMenuItemClickListener(NotificationsMenuItemListener(this@NotificationsFragment))
        }

        // Passed as color resource ids to setColorSchemeResources, which cycles through them while
        // the spinner turns.
        val swipeColors = intArrayOf(
            2131099837,
            2131100604,
            2131099813
        )
        binding.swipeRefresh.apply {
            setColorSchemeResources(*swipeColors)
            setOnRefreshListener(NotificationsRefreshListener(this@NotificationsFragment, binding))
        }

        layoutManager = LinearLayoutManager(requireContext())
        binding.recycler.apply {
            // The qualified reference is needed because inside apply a bare layoutManager names
            // the RecyclerView's own property, which would then be assigned to itself.
            layoutManager = this@NotificationsFragment.layoutManager
            val dividerDrawable = requireContext().getDrawable(com.torritra.core.ui.R.drawable.divider)
            addItemDecoration(DividerDecoration(dividerDrawable, 0))
            notificationsAdapter = NotificationsAdapter(
                NotificationsItemListener(this@NotificationsFragment)
            )
            adapter = notificationsAdapter
            addOnScrollListener(NotificationsScrollListener(this@NotificationsFragment))
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collectors are cancelled when the view drops below STARTED and relaunched on the
            // next start, so each flow is collected again and may deliver its current value again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.notifications.collectLatest {
                        notificationsAdapter.submitList(it)
                    }
                }
                launch {
                    viewModel.showEmptyState.collectLatest {
                        // The shimmer is visible while showEmptyState emits true and hidden
                        // otherwise; the isEmpty collector below can also hide it, so whichever
                        // emits last decides.
                        binding.shimmerLayout.isInvisible = !it
                    }
                }
                launch {
                    viewModel.message.collectLatest { message ->
                        val activity = requireActivity()
                        ListConverter.checkFragment(this@NotificationsFragment)
                        SnackbarUtils.showMessage(activity, message, null, 26)
                    }
                }
                launch {
                    viewModel.isEmpty.collectLatest { isEnabled ->
                        if (isEnabled) {
                            binding.shimmerLayout.hide()
                            binding.messageView.show()
                        } else {
                            binding.messageView.hide()
                        }
                    }
                }
            }
        }
    }

    // Stops the refresh indicator after a short delay.
    internal suspend fun postRefreshAfterDelay(binding: FragmentNotificationsBinding) {
        // delay suspends instead of blocking the main thread. post then queues the reset on the
        // view's UI thread whatever dispatcher the caller uses, so the spinner stays about one
        // second after the call.
        delay(1000L)
        binding.swipeRefresh.post { binding.swipeRefresh.isRefreshing = false }
    }
}
