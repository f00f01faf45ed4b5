/*
 * Builds the settings screen: a toolbar with a tinted navigation icon, and a vertical list of
 * settings rows with spacing between them. On view creation it wires up the views, asks the view
 * model to load settings, then collects two view model flows while the view is at least started.
 * Item lists go to the adapter, and each logout event navigates to the logout route. The adapter
 * must be assigned before collection begins, because the collectors read it.
 */
package com.torritra.feature.settings

import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.torritra.feature.settings.databinding.FragmentSettingsBinding
import com.torritra.core.ui.BaseFragment
import com.torritra.core.ui.WindowInsetsListener as InsetsListener
import com.torritra.core.ui.NavigationClickListener
import com.torritra.core.ui.dpToPx
import com.torritra.core.ui.viewBinding
import com.torritra.core.ui.getThemeColor as withAttribute
import com.torritra.core.ui.FragmentHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.navigation.NavGraphController
import com.torritra.core.navigation.Route
import com.torritra.core.datastore.PreferenceStore as Preferences
import com.torritra.core.ui.SpaceItemDecoration as SpacingItemDecoration
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseFragment::class)
class SettingsFragment() : Hilt_SettingsFragment(R.layout.fragment_settings) {
    private val binding by viewBinding(FragmentSettingsBinding::bind)
    /**
     * Assigned in onViewCreated before the collectors start, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var settingsAdapter: SettingsAdapter
    @Inject lateinit var preferences: Preferences
    @Inject lateinit var navGraphController: NavGraphController
    private val viewModel: SettingsViewModel by viewModels()

    override fun onViewCreated(view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view, InsetsListener(this))
        FragmentHelper.setup(this)
        with(binding) {
            toolbar.title = getString(R.string.settings_title)
            toolbar.run {
                setNavigationIcon(R.drawable.ic_arrow_left_24)
                // The tint comes from a theme attribute, so the icon follows whatever on-surface
                // colour the current theme defines.
                setNavigationIconTint(requireContext().withAttribute(com.google.android.material.R.attr.colorOnSurface))
                setNavigationOnClickListener(NavigationClickListener(0, this@SettingsFragment))
            }
            recyclerView.run {
                layoutManager = LinearLayoutManager(requireContext())
                addItemDecoration(
                    SpacingItemDecoration(
                        space = requireContext().dpToPx(5).toInt()
                    )
                )

                settingsAdapter = SettingsAdapter(requireContext(), SettingsItemListener(this@SettingsFragment))
                this.adapter = settingsAdapter
            }
        }
        // The load is requested before collection starts, and its results arrive through
        // settingsItems.
        viewModel.loadSettings(requireContext())

        viewLifecycleOwner.lifecycleScope.launch {
            // Tied to the view lifecycle, so both collectors stop when the view drops below
            // STARTED and restart when it returns.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // A newer list cancels the handling of the previous one, so the adapter ends
                    // up with the latest emission.
                    viewModel.settingsItems.collectLatest {
                        settingsAdapter.submitList(it)
                    }
                }

                launch {
                    // The event value is ignored, and every emission triggers navigation.
                    viewModel.logoutEvents.collectLatest {
                        navGraphController.navigate(Route.Logout)
                    }
                }
            }
        }
    }
}
