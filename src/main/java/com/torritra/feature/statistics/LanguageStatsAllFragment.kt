/*
 * Hosts the full-language statistics screen as a Compose view and logs analytics when it is shown.
 * The screen reads state from the view model and sends period changes back to it, while navigation
 * requests go to the fragment's NavController.
 */
package com.torritra.feature.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.ui.BaseFragment
import com.torritra.core.analytics.data.LqAnalyticsValues.StatDetail
import com.torritra.core.ui.ComposeScaffold
import com.torritra.core.ui.FragmentHelper
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseFragment::class)
public class LanguageStatsAllFragment : Hilt_LanguageStatsAllFragment() {
    @Inject
    public lateinit var analytics: AnalyticsTracker
    /**
     * Scoped to this fragment, so the state outlives view recreation, such as rotation, but not
     * the fragment itself.
     */
    private val viewModel: LanguageStatsAllViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(inflater.context).apply {
        setContent {
            // Disposes the composition when the view tree's lifecycle owner is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            ComposeScaffold(false) {
                LanguageStatisticsAllScreen(
                    uiState = viewModel.uiState,
                    onPeriodSelected = viewModel::selectPeriod,
                    onNavigate = { id, args -> findNavController().navigate(id, args) },
                )
            }
        }
    }

    /**
     * Runs on every view creation, so returning from back stack logs the screen and event again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        FragmentHelper.trackScreen(this)
        analytics.logEvent("stat detail viewed", Bundle().apply {
            putString("detail", StatDetail.MoreStats.value)
        })
    }
}
