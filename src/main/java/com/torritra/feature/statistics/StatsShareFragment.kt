/*
 * Shows a shareable statistics screen: two Compose views render stats and a radial chart from the
 * view model, while coroutines tied to the view lifecycle fill in a count, an avatar image, a
 * tooltip and the share button's visibility. Tapping share builds a URI from the container layout,
 * sends it as image/jpg through a system chooser, and passes any "app" extra in the result back to
 * the view model.
 */
package com.torritra.feature.statistics

import com.torritra.core.ui.BaseFragment
import com.torritra.feature.statistics.databinding.FragmentStatsShareBinding
import com.torritra.core.ui.hide
import com.torritra.core.ui.show
import com.torritra.core.ui.showTooltip
import com.torritra.core.ui.viewBinding
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.util.Date
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseFragment::class)
class StatsShareFragment : Hilt_StatsShareFragment() {

    private val viewModel: StatsShareViewModel by viewModels()

    private val binding by viewBinding(FragmentStatsShareBinding::bind)
    /**
     * Assigned at the start of onViewCreated, before the click listener that launches it is set,
     * so no click can reach it uninitialized.
     */
    private lateinit var shareLauncher: ActivityResultLauncher<Intent>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_stats_share, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View) {
        shareLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) {
            // A result with no data or no "app" string logs nothing.
            it.data?.getStringExtra("app")?.let(viewModel::logExitStatsShareMethod)
        }

        with(binding) {
            shareButton.setOnClickListener {
                val uri = container.createUriFromLayout()
                val imageIntent = Intent(Intent.ACTION_SEND).apply {
                    putExtra(Intent.EXTRA_STREAM, uri)
                    type = "image/jpg"
                }
                // A null title leaves the chooser with its default heading.
                val intent = Intent.createChooser(imageIntent, null)
                shareLauncher.launch(intent)
            }

            statsCompose.setContent {
                MainTheme {
                    StatsShare(viewModel)
                }
            }
            chartCompose.setContent {
                MainTheme {
                    WidgetRadialChart(
                        stats = viewModel.statsCharts,
                        daily = true,
                    )
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collectors are cancelled when the view drops below STARTED and restarted on return;
            // each flow gets its own launch so one endless collect does not block the others.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // The first value of the pair fills the count text and the second is the
                    // avatar; a new pair cancels any unfinished handling of the previous one.
                    viewModel.flags.collectLatest { pair ->
                        binding.imageView.loadImage(
                            avatar = pair.second,
                            cornerRadius = 2f,
                        )
                        binding.countText.text = pair.first.toString()
                    }
                }

                launch {
                    viewModel.shareText.collectLatest { shareText ->
                        val trackText = requireContext()
                            .getTrackActivityShareText(shareText)
                        // The timestamp is added only to the shown text, while the callback
                        // receives trackText without it; "hh" is a 12-hour clock with no AM/PM, so
                        // 14:05:09 shows as 02:05:09.
                        val text = trackText
                            .plus(" ${DateFormat.format("MM-dd-yyyy hh:mm:ss", Date())}")
                        requireContext().showTooltip(
                            target = binding.container,
                            text = text,
                            callback = ShareTextCallback(this@StatsShareFragment, trackText),
                        )
                    }
                }

                launch {
                    viewModel.showShare.collectLatest { show ->
                        if (show) binding.shareButton.show() else binding.shareButton.hide()
                    }
                }
            }
        }
    }

    /**
     * Forces the dark app theme on this fragment.
     */
    override fun getTheme(): Int {
        return R.style.Theme_App_Dark
    }
}
