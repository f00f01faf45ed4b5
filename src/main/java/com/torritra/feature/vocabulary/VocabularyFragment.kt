/*
 * Shows the vocabulary tab: a list of cards in a RecyclerView, with swipe-to-refresh, toolbar
 * buttons, a page indicator and exports. User actions go to VocabularyViewModel, as onEvent calls
 * or direct method calls. What the view model emits comes back through flows, which are collected
 * only while the view is at least STARTED. Those flows fill the list, toggle the progress views,
 * show messages and pass navigation requests to NavGraphController. Exports go through
 * exportVocabulary, which checks the API level and the storage permission before asking the view
 * model to write anything. The binding, view model and preferences are exposed as internal
 * members, and the fragment itself is handed to several collector classes.
 */
package com.torritra.feature.vocabulary

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torritra.core.model.ExportType
import com.torritra.feature.vocabulary.databinding.FragmentHomeVocabularyBinding
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.feature.vocabulary.ui.PagesIndicator
import javax.inject.Inject
import com.torritra.core.datastore.PreferenceStore as TutorialPreferences
import com.torritra.core.navigation.Destination
import com.torritra.core.navigation.NavGraphController
import com.torritra.core.navigation.Route
import com.torritra.core.model.review.ReviewType
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.ui.viewBinding
import com.torritra.core.ui.DividerDecoration
import com.torritra.core.ui.showSnackbar
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

@AndroidEntryPoint(Fragment::class)
internal class VocabularyFragment :
    Hilt_VocabularyFragment(R.layout.fragment_home_vocabulary) {

    /**
     * Bound to the view of the layout given to the superclass constructor, so it is read here only
     * from onViewCreated onward.
     */
    internal val binding by viewBinding(FragmentHomeVocabularyBinding::bind)

    /**
     * Scoped to this fragment, so it survives configuration changes and is shared with child
     * fragments that ask for the parent's view model.
     */
    internal val viewModel: VocabularyViewModel by viewModels()

    /**
     * Function form of the property; it returns the same instance as binding() does for the
     * binding.
     */
    internal fun viewModel() = viewModel

    internal fun binding() = binding

    @Inject
    lateinit var tutorialPreferences: TutorialPreferences

    @Inject
    lateinit var analytics: AnalyticsTracker

    @Inject
    lateinit var navGraphController: NavGraphController

    /** The preferences, as the language selection names them ([SelectionEventsCollector]). */
    internal val appSettings get() = tutorialPreferences

    /**
     * Assigned in onViewCreated before the list collector starts; any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vocabularyAdapter: VocabularyAdapter

    /**
     * Assigned in onViewCreated; exportVocabulary launches it below API 29 when the permission is
     * missing, so an export before view creation would throw.
     */
    lateinit var requestPermissionLauncher: ActivityResultLauncher<String>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs on each view creation, so coming back from the back stack logs the visit again.
        analytics.logEvent("Vocabulary tab visited", null)

        // The callback only reports a grant to the view model; a denial does nothing here and does
        // not re-issue the export.
        requestPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                viewModel.onStoragePermissionGranted()
            }
        }

        // The Fragment Result API calls this only for results set under this exact key.
        setFragmentResultListener("vocabularyFilterClosed") { _: String, _: Bundle ->
            // Scroll list after filter dialog closes
            binding.rvVocabulary.scrollToPosition(0)
        }

        binding.swipeRefreshLayout.setColorSchemeResources(
            R.color.colorBlueLight,
            R.color.colorGreenLight,
            R.color.colorBlue
        )

        // Asks for a refresh. If the indicator is still spinning, a coroutine in the view
        // lifecycle scope clears it after 1000 ms, so the spinner stops after about a second even
        // if loading goes on. The coroutine is cancelled if the view is destroyed during the
        // delay.
        binding.swipeRefreshLayout.setOnRefreshListener {
            viewModel.updateList(VocabularyUpdate.REFRESH)
            if (binding.swipeRefreshLayout.isRefreshing) {
                binding.swipeRefreshLayout.post {
                    // Stop the refresh indicator after a short delay
                    viewLifecycleOwner.lifecycleScope.launch {
                        delay(1000L)
                        // Checked again after the delay, because the state collector may have
                        // cleared the indicator once loading ended.
                        binding.swipeRefreshLayout.post {
                            if (binding.swipeRefreshLayout.isRefreshing) {
                                binding.swipeRefreshLayout.isRefreshing = false
                            }
                        }
                    }
                }
            }
        }

        binding.btnStats.setOnClickListener {
            viewModel.onEvent(VocabularyEvent.OnStatsClicked)
        }

        binding.btnBack.setOnClickListener {
            (requireActivity() as AppCompatActivity).onNavigateUp()
            viewModel.navigator.back()
        }

        // Review opens a session of the listed cards: all, phrases or those due, under the filters and the search.
        binding.button.setOnClickListener {
            // Phrases maps to VocabularyPhrases and SrsDue to VocabularySRS. Any other value,
            // including no selection, reviews all cards.
            val reviewType = when (viewModel.selectedContent.value) {
                VocabularyAdapter.SelectedContent.Phrases -> ReviewType.VocabularyPhrases
                VocabularyAdapter.SelectedContent.SrsDue -> ReviewType.VocabularySRS
                else -> ReviewType.VocabularyAll
            }
            // A blank search is passed as null: "  " becomes null, while "cat" stays "cat".
            navGraphController.navigate(Route.Review(false, -1, null, reviewType, 0, viewModel.searchText.value.ifBlank { null }))
        }

        binding.btnSettings.setOnClickListener {
            viewModel.onEvent(VocabularyEvent.OnSettingsClicked)
        }

        // The add sheet shares this tab's view model, which lists the term it adds.
        binding.btnAdd.setOnClickListener { VocabularyAddFragment().show(childFragmentManager, null) }

        // The tab's menu: its filters and the exports.
        binding.btnMore.setOnClickListener {
            // The tapped index is looked up in VocabularyMenuItem.entries by position. The array
            // resource must therefore list its items in the enum's declaration order, with no more
            // items than there are entries.
            MaterialAlertDialogBuilder(requireContext())
                .setItems(R.array.vocabulary_menu_items) { _, which ->
                    viewModel.onEvent(VocabularyEvent.OnMenuItemClicked(VocabularyMenuItem.entries[which]))
                }.show()
        }

        vocabularyAdapter = VocabularyAdapter(
            viewModel::onVocabularyTutorialDismissed,
            viewModel::onSearchTextChanged,
            viewModel::onTagSearchTextChanged,
            viewModel::onTagOnlyMarkedToggled,
            viewModel::onStatusTagToggled,
            viewModel::onTagOnlyMarkedToggled,
        )
        binding.rvVocabulary.layoutManager = LinearLayoutManager(binding.root.context)
        val drawable = requireContext().getDrawable(R.drawable.item_divider)
        binding.rvVocabulary.addItemDecoration(DividerDecoration(drawable, 0))
        // A zero change duration applies item updates without the default cross-fade.
        binding.rvVocabulary.itemAnimator?.changeDuration = 0
        binding.rvVocabulary.adapter = vocabularyAdapter
        // The page index opens the pages to pick from.
        binding.pages.setOnClickListener { viewModel.showPages() }

        // Only selecting the vocabulary list page triggers a refresh; other pages are ignored
        // here.
        binding.pagesIndicator.setOnPageSelectedListener {
            if (it == PagesIndicator.VOCABULARY_LIST) {
                viewModel.updateList(VocabularyUpdate.REFRESH)
            }
        }

        // repeatOnLifecycle starts every child coroutine when the view reaches STARTED, cancels
        // them on stop and starts them again on the next start. Each flow gets its own launch so a
        // suspended collector never blocks the others.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.listItems.observeState {
                        vocabularyAdapter.submitList(it)
                    }
                }
                launch {
                    viewModel.vocabularyState.observeState {
                        // A progress message shows the overlay. An error is handled only when
                        // there is no progress message, and errorShown is called after the
                        // snackbar so the same state does not show it again.
                        if (it.progressMessageId != null) {
                            binding.viewProgress.visibility = View.VISIBLE
                        } else if (it.error != null) {
                            showSnackbar(binding.root, it.error)
                            viewModel.errorShown()
                        }
                        // Independent of the branch above: once loading ends, both the swipe
                        // indicator and the overlay are hidden.
                        if (!it.isLoading) {
                            binding.swipeRefreshLayout.isRefreshing = false
                            binding.viewProgress.visibility = View.GONE
                        }
                    }
                }
                launch { PagePickerCollector(this@VocabularyFragment).collect() }
                launch { LoadingStatusCollector(this@VocabularyFragment).collect() }
                launch { collectPageIndex() }
                launch { TokenSelectionCollector(this@VocabularyFragment).collect() }
                launch { collectButtonEnabled() }
                launch { collectContentSelection() }
                launch { collectTokenEdits(this@VocabularyFragment) }
                launch { BackEventsCollector(this@VocabularyFragment).collect() }
                launch { SelectionEventsCollector(this@VocabularyFragment).collect() }
                launch { collectEvents() }
                launch {
                    // Null users are skipped. The daily goal stays 0 when the user has no settings
                    // or no goal.
                    viewModel.user.filterNotNull().observeState {
                        var dailyGoal = 0
                        it.settings?.goal?.let { goal ->
                            dailyGoal = goal.dailyWords
                        }
                        binding.pagesIndicator.setPagesContent(it.isPremium, dailyGoal)
                    }
                }
                launch {
                    viewModel.navigateToVocabularyCard.observeEvent { word ->
                        navGraphController.navigateToExpression(pk = word.pk, word = word.term)
                    }
                }
                launch {
                    viewModel.launchVocabularySettings.observeEvent { word ->
                        navGraphController.navigateToVocabularySettings(arguments = word)
                    }
                }
                launch {
                    viewModel.launchVocabularyStats.observeEvent {
                        navGraphController.navigateToVocabularyStats()
                    }
                }
                launch {
                    viewModel.launchEditWord.observeEvent { word ->
                        navGraphController.navigateToEditWord(word)
                    }
                }
                launch {
                    viewModel.searchVocabulary.observeEvent {
                        navGraphController.navigateToSearchWords(query = it)
                    }
                }
                launch {
                    viewModel.showError.observeEvent {
                        showSnackbar(
                            binding.root,
                            it.message
                        )
                    }
                }
                launch {
                    viewModel.showToastId.observeEvent { messageId ->
                        Toast.makeText(requireContext(), messageId, Toast.LENGTH_SHORT).show()
                    }
                }
                launch { collectExportStatus() }
                launch { collectExportFile() }
                launch {
                    viewModel.launchExport.observeEvent {
                        // A single export passes false; the export-all event below passes true.
                        exportVocabulary(
                            it,
                            false
                        )
                    }
                }
                launch {
                    viewModel.launchExportAll.observeEvent {
                        exportVocabulary(
                            it,
                            true
                        )
                    }
                }
            }
        }
    }

    /** The tab selected again, or reset after the active language changed, lists its cards again from the top, as the library does. */
    internal fun handleEvent(event: Destination) {
        // Any other destination is ignored.
        if (event == Destination.SelectTab || event == Destination.ResetTab) {
            binding.rvVocabulary.scrollToPosition(0)
            viewModel.refreshWords()
        }
    }

    public fun exportVocabulary(
        exportType: ExportType,
        exportAll: Boolean,
    ) {
        // From API 29 (Q) on, the export starts without any storage permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (exportAll) {
                viewModel.exportAll(exportType)
            } else {
                viewModel.export(exportType)
            }
        } else {
            // Below Q, the WRITE_EXTERNAL_STORAGE permission is checked first.
            if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                // When a rationale is due, the dialog sends the user to this app's details screen
                // in system settings rather than asking again. Otherwise the launcher shows the
                // system prompt.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    MaterialAlertDialogBuilder(requireContext())
                        .setTitle(getString(R.string.vocabulary_export_file))
                        .setMessage(getString(R.string.vocabulary_export_permission_rationale))
                        .setPositiveButton(getString(R.string.generic_settings)) { dialog, _ ->
                            startActivity(
                                Intent().apply {
                                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    // Points the settings screen at the installed app's package
                                    // name, taken from the context.
                                    data = Uri
                                        .fromParts(
                                            "package",
                                            requireContext().packageName,
                                            null
                                        )
                                    addCategory(Intent.CATEGORY_DEFAULT)
                                    // NEW_TASK opens the settings screen in its own task.
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                            )
                            dialog.dismiss()
                        }.setNegativeButton(getString(R.string.generic_cancel), null)
                        .show()
                } else {
                    // A grant arrives in the launcher callback registered in onViewCreated, which
                    // calls onStoragePermissionGranted.
                    requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            } else {
                // The permission is already held, so the export runs at once, just as from Q on.
                if (exportAll) {
                    viewModel.exportAll(exportType)
                } else {
                    viewModel.export(exportType)
                }
            }
        }
    }
}
