/*
 * Shows StatsCalendarRoute inside a fragment and passes it a fragment-scoped
 * StatsCalendarViewModel plus references to updateNavBar and backPressed. After the view is
 * created it calls updateNavBar and logs one "stat detail viewed" analytics event whose detail
 * extra marks the streak calendar.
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
import com.torritra.core.analytics.data.LqAnalyticsValues
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import com.torritra.core.ui.theme.AppTheme as YomuTheme
import com.torritra.core.ui.hideBottomNavigation as updateNavBar

@AndroidEntryPoint(Fragment::class)
class StatsCalendarFragment : Hilt_StatsCalendarFragment() {

    @Inject
    internal lateinit var analytics: Analytics

    /**
     * viewModels() ties the view model to this fragment, so it survives configuration changes; it
     * is created lazily, the first time the content composes.
     */
    private val viewModel: StatsCalendarViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(inflater.context).apply {
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                YomuTheme(false) {
                    StatsCalendarRoute(
                        updateMoreSettingsVisibility = ::updateNavBar,
                        onBackClick = ::backPressed,
                        viewModel = viewModel
                    )
                }
            }
        }
    }

    /**
     * This runs on every view creation, so coming back to this fragment from the back stack, which
     * rebuilds the view, logs the event again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        updateNavBar()
        // The bundle carries a single extra under the key detail, the same key the method screen
        // uses with a different value.
        val bundle = Bundle()
        bundle.putString("detail", LqAnalyticsValues.StatDetail.StreakCalendar.value)
        analytics.logEvent("stat detail viewed", bundle)
    }
}
