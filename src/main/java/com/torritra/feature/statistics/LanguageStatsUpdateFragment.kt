/*
 * Shows LanguageStatsUpdateRoute inside a fragment and gives it the fragment-scoped view model
 * plus function references to updateNavBar and backPressed. The fragment also calls updateNavBar
 * itself once its view exists, so that call runs even if the route never invokes its callback.
 */
package com.torritra.feature.statistics

import com.torritra.core.analytics.AnalyticsTracker as Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import com.torritra.core.datastore.PreferenceStore as AppPreferences
import com.torritra.core.ui.theme.AppTheme as YomuTheme
import com.torritra.core.ui.hideBottomNavigation as updateNavBar

@AndroidEntryPoint(Fragment::class)
class LanguageStatsUpdateFragment : Hilt_LanguageStatsUpdateFragment() {

    @Inject
    internal lateinit var appPreferences: AppPreferences

    @Inject
    internal lateinit var analytics: Analytics

    private val viewModel: LanguageStatsUpdateViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(inflater.context).apply {
            // The composition lives until the fragment's view lifecycle is destroyed, not merely
            // until the view detaches from its window.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                YomuTheme(false) {
                    LanguageStatsUpdateRoute(
                        updateMoreSettingsVisibility = ::updateNavBar,
                        onBackClick = ::backPressed,
                        viewModel = viewModel
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        updateNavBar()
    }
}
