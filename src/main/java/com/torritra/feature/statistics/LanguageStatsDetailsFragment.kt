/*
 * Hosts a ComposeView that collects the view model's details state and draws
 * LanguageStatsDetailsScreen with a back button. While the state is null, the screen shows loading
 * text. Once loaded, it shows the title, the value against the goal, the activity score's label
 * and a line chart. The chart point the user taps is kept as local composable state and is written
 * out below the chart.
 */
package com.torritra.feature.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.torritra.core.ui.hideBottomNavigation
import com.torritra.core.ui.theme.AppTheme
import com.torritra.feature.statistics.views.chart.ChartData
import com.torritra.feature.statistics.views.chart.LineChart
import com.torritra.feature.statistics.views.chart.PointData
import dagger.hilt.android.AndroidEntryPoint

/** A metric's details (arguments "metric" and "period"): its value against the goal, and its chart day by day. */
@AndroidEntryPoint(Fragment::class)
class LanguageStatsDetailsFragment : Hilt_LanguageStatsDetailsFragment() {

    /**
     * viewModels() scopes the view model to this fragment.
     */
    private val viewModel: LanguageStatsDetailsViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply {
            // The composition is disposed with the view tree's lifecycle, so it ends when the
            // fragment's view is destroyed, not the fragment.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Starts from null, so the first frame shows the loading text until the flow
                // emits.
                val state by viewModel.languageStatsDetailsUiState.collectAsState(null)
                AppTheme(false) { LanguageStatsDetailsScreen(state, onBackClick = ::backPressed) }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The bottom navigation is hidden while these details are shown.
        hideBottomNavigation()
    }
}

@Composable
internal fun LanguageStatsDetailsScreen(state: ProgressUiState?, onBackClick: () -> Unit) {
    // remember has no key here, so a selected point outlives a change of chart data.
    var selected by remember { mutableStateOf<PointData?>(null) }
    Column(Modifier.padding(16.dp)) {
        TextButton(onClick = onBackClick) { Text(stringResource(R.string.back)) }
        if (state == null) {
            Text(stringResource(R.string.stats_loading))
            // Ends the column after the loading text; the back button above is already drawn.
            return@Column
        }
        Text(stringResource(state.descriptor.title), fontWeight = FontWeight.Bold)
        // Any state other than Loaded shows the title alone.
        if (state is ProgressUiState.Loaded) {
            // Decimal metrics get one decimal place, others none: 2.36 shows as "2.4" or "2".
            val format = if (state.isDecimal) "%.1f" else "%.0f"
            Text("${format.format(state.value)} / ${format.format(state.goal)}")
            Text(stringResource(state.activityScore.label))
            // The chart data is rebuilt only when chartEntries changes, not on every
            // recomposition.
            val data = remember(state.chartEntries) { ChartData(state.chartEntries.map { PointData(it.name, it.daily) }) }
            LineChart(data, onSelect = { selected = it }, modifier = Modifier.fillMaxWidth().height(200.dp).padding(vertical = 16.dp))
            // The tapped point's value uses the same format as the value and goal above.
            selected?.let { Text("${it.label}: ${format.format(it.value)}") }
        }
    }
}
