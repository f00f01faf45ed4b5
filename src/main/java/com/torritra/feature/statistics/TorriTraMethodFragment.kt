/*
 * Shows TorriTraMethodRoute inside a fragment and passes it only the updateNavBar and backPressed
 * references, since this screen has no view model. Once the view exists it calls updateNavBar and
 * logs the same "stat detail viewed" event as the calendar screen, tagged with StatDetail.Method
 * instead.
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
import com.torritra.core.analytics.data.LqAnalyticsValues
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import com.torritra.core.ui.theme.AppTheme as YomuTheme
import com.torritra.core.ui.hideBottomNavigation as updateNavBar

@AndroidEntryPoint(Fragment::class)
class TorriTraMethodFragment : Hilt_TorriTraMethodFragment() {

    /**
     * Hilt injects this field when the fragment attaches, so it is ready by the time onViewCreated
     * logs the event.
     */
    @Inject
    internal lateinit var analytics: Analytics

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(inflater.context).apply {
            setContent {
                setViewCompositionStrategy(
                    ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
                )
                YomuTheme(false) {
                    TorriTraMethodRoute(
                        updateMoreSettingsVisibility = ::updateNavBar,
                        onBackClick = ::backPressed
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        updateNavBar()
        val bundle = Bundle()
        bundle.putString("detail", LqAnalyticsValues.StatDetail.Method.value)
        // Because logging happens in onViewCreated, it repeats each time the fragment's view is
        // recreated, for example on return from the back stack.
        analytics.logEvent("stat detail viewed", bundle)
    }
}
