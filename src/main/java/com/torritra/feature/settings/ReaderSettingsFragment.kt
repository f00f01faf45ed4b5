/*
 * Shows the reader display settings in a bottom sheet sized to the full screen height and lists
 * them in a RecyclerView backed by SettingsAdapter. While the view is at least STARTED, two
 * coroutines run side by side. One hands each list emitted by the view model's pages flow to the
 * adapter. The other, on each refresh emission, rebuilds the settings items from the view model's
 * current font size, line spacing, font and highlight values and stores them through pagesWith
 * into mutablePages. settingsAdapter must be assigned before either collector starts, which
 * onViewCreated does first.
 */
package com.torritra.feature.settings

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torritra.core.font.ReaderFont
import com.torritra.feature.settings.databinding.FragmentReaderSettingsBinding
import com.torritra.core.ui.SpaceItemDecoration as SpacingDecoration
import com.torritra.core.ui.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.feature.settings.ReaderDisplayOptions as ReaderSettingsOptions
import com.torritra.feature.settings.typefaceName
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.ui.dpToPx
import com.torritra.core.ui.uiModeIsNight
import com.torritra.feature.settings.labelRes
import com.torritra.core.ui.resolveColor
import com.torritra.core.ui.setHeight
import com.torritra.core.ui.viewBinding

/**
 * Hilt generates Hilt_ReaderSettingsFragment on top of BaseFragment, so the viewModels delegate
 * below can receive a Hilt-provided ReaderSettingsViewModel.
 */
@AndroidEntryPoint(BaseFragment::class)
class ReaderSettingsFragment : Hilt_ReaderSettingsFragment() {

    override fun getTheme() = R.style.TorriTra_Bottomsheet

    /**
     * Binds to the view returned by onCreateView, so it is only usable from onViewCreated onward.
     */
    private val binding by viewBinding(FragmentReaderSettingsBinding::bind)
    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var settingsAdapter: SettingsAdapter
    private val viewModel by viewModels<ReaderSettingsViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_reader_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // dialog is null when the fragment is not shown as a dialog, and then neither the peek
        // height nor the root height is changed. On a 2400-pixel-tall display both become 2400, so
        // the sheet opens at full screen height.
        dialog?.findViewById<View>(R.id.design_bottom_sheet)?.let { bottomSheet ->
            BottomSheetBehavior.from(bottomSheet).apply {
                val height = resources.displayMetrics.heightPixels
                peekHeight = height
            }
            // The root is given the same height so the content fills the sheet rather than
            // wrapping.
            binding.root.setHeight(resources.displayMetrics.heightPixels)
        }

        binding.toolbar.apply {
            title = getString(R.string.reader_options)
            setNavigationIcon(R.drawable.baseline_close_24)
            // The tint comes from the theme attribute, so the close icon follows the light or dark
            // theme.
            setNavigationIconTint(requireContext().resolveColor(com.google.android.material.R.attr.colorOnBackground))
            setNavigationOnClickListener { dismiss() }
        }

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // Converts 5dp to pixels and truncates. At a density of 2.75 this is 13.75, which
            // becomes 13.
            addItemDecoration(SpacingDecoration(dpToPx(requireContext(), 5).toInt()))
            // also keeps a reference in settingsAdapter so the collectors below can submit to it.
            adapter = SettingsAdapter(requireContext(), ReaderSettingsListener(this@ReaderSettingsFragment)).also {
                settingsAdapter = it
            }
        }
        // Fades the list in from fully transparent over 400 ms.
        ObjectAnimator.ofFloat(binding.recyclerView, "alpha", 0f, 1f).apply {
            duration = 400
            start()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED and restarts on return, so
            // the refresh block runs again after each restart.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.pages.collectLatest {
                        settingsAdapter.submitList(it)
                    }
                }
                launch {
                    // collectLatest cancels an unfinished rebuild if another refresh arrives.
                    viewModel.refresh.collectLatest {
                        // Rebuild the settings list from the current reader preferences
                        val context = requireContext()
                        val items = ArrayList<SettingsItem>()
                        items.add(SettingsItem.Header(2132084060))

                        val fontSizes = ReaderSettingsOptions.fontSizes
                        val fontSize = viewModel.lessonFontSize.value.toFloat()
                        // Fonts are keyed by the current language. A missing entry gives null, and
                        // the language's default font is used instead.
                        val currentFont = viewModel.fontsByLanguage.value[viewModel.userSession.currentLanguage()]
                        val fontName = if (currentFont != null) {
                            currentFont.typefaceName()
                        } else {
                            ReaderFont.defaultFont(viewModel.userSession.currentLanguage()).typefaceName()
                        }
                        // The slider range is 0 to size - 1, so five sizes give 0..4. The position
                        // is the index of the stored size, and indexOf returns -1 when the stored
                        // value is not in fontSizes.
                        items.add(
                            SettingsItem.Slider(
                                2132084035,
                                2132083794,
                                fontSize,
                                fontSizes.size - 1,
                                fontSizes.indexOf(viewModel.lessonFontSize.value),
                                true,
                                fontName,
                                ViewKeys.LessonFontSize
                            )
                        )

                        // Built the same way as the font size slider, but with false and an empty
                        // font name in place of the font's typeface name.
                        val lineSpacings = ReaderSettingsOptions.lineSpacings
                        val lineSpacing = viewModel.lessonLineSpacing.value.toFloat()
                        items.add(
                            SettingsItem.Slider(
                                2132084012,
                                2132084013,
                                lineSpacing,
                                lineSpacings.size - 1,
                                lineSpacings.indexOf(viewModel.lessonLineSpacing.value),
                                false,
                                "",
                                ViewKeys.LessonLineSpacing
                            )
                        )

                        // The font option is only added when the current language has more than
                        // one font.
                        if (ReaderFont.fontsForLanguage(viewModel.userSession.currentLanguage()).size > 1) {
                            items.add(SettingsItem.Divider)
                            // fontTitle stays null when no font is stored for the language, while
                            // the name below still falls back to the default font.
                            val fontTitle = viewModel.fontsByLanguage.value[viewModel.userSession.currentLanguage()]?.title
                            val selectedFont = viewModel.fontsByLanguage.value[viewModel.userSession.currentLanguage()]
                            val selectedFontName = if (selectedFont != null) {
                                selectedFont.typefaceName()
                            } else {
                                ReaderFont.defaultFont(viewModel.userSession.currentLanguage()).typefaceName()
                            }
                            items.add(
                                SettingsItem.Option(
                                    2132084038,
                                    2132083794,
                                    ViewKeys.LessonFont,
                                    fontTitle,
                                    selectedFontName,
                                    8
                                )
                            )
                        }
                        items.add(SettingsItem.Divider)

                        // Only the highlight for the current UI mode is listed. Light and dark use
                        // separate view model values and separate keys, so each mode keeps its own
                        // choice.
                        if (!context.uiModeIsNight) {
                            items.add(
                                SettingsItem.Option(
                                    2132084002,
                                    viewModel.lightHighlight.value.labelRes(),
                                    ViewKeys.LessonLightHighlight,
                                    null,
                                    viewModel.lightHighlight.value.name,
                                    24
                                )
                            )
                        } else {
                            items.add(
                                SettingsItem.Option(
                                    2132084002,
                                    viewModel.darkHighlight.value.labelRes(),
                                    ViewKeys.LessonDarkHighlight,
                                    null,
                                    viewModel.darkHighlight.value.name,
                                    24
                                )
                            )
                        }
                        // Replaces the whole page list with the rebuilt items on every refresh.
                        viewModel.mutablePages.value = viewModel.pagesWith(items)
                    }
                }
            }
        }
    }
}
