/*
 * Sets up the import selection screen once its view exists. It wires the click handlers, shows the
 * webpage-link button only for course imports, fills a list of filter options and mirrors the view
 * model's loading and error state. The view model is asked to load options. Three coroutines tied
 * to the view's lifecycle then feed its options, loading flag and errors into the adapter, the
 * progress indicator and toasts.
 */
package com.torritra.feature.imports

import android.view.View
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.torritra.feature.imports.data.UserImportDetailType
import com.torritra.feature.settings.vocabulary.VocabularyFilterSelectionAdapter
import com.torritra.core.ui.gone
import com.torritra.core.ui.show
import com.torritra.core.ui.viewBinding
import com.torritra.core.ui.WindowInsetsListener as InsetListener
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.ui.BaseFragment
import com.torritra.feature.imports.databinding.FragmentUserImportSelectionBinding
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.feature.imports.UserImportSelectionFragmentArgs as UserImportSelectionArgs
import com.torritra.core.ui.DividerDecoration as DrawableItemDecoration

@AndroidEntryPoint(BaseFragment::class)
class UserImportSelectionFragment : Hilt_UserImportSelectionFragment(R.layout.fragment_user_import_selection) {

    /**
     * The binding is produced by handing the layout's root view to the binding's bind function.
     */
    private val bindingDelegate = viewBinding(FragmentUserImportSelectionBinding::bind)

    private val binding by bindingDelegate

    internal val viewModel by viewModels<UserImportSelectionViewModel>()

    private val args by navArgs<UserImportSelectionArgs>()

    override fun onViewCreated(view: View) {
        setupOnBackPressedCooldown()

        // Results posted under the key "requestKey" are delivered to ImportResultListener for this
        // fragment.
        setFragmentResultListener(requestKey = "requestKey", ImportResultListener(this))

        ViewCompat.setOnApplyWindowInsetsListener(view, InsetListener(this))

        binding.selectUrlButton.setOnClickListener(SelectionClickListener(0, this))

        // Only the Course detail type shows and wires the webpage-link button; for other types
        // this code leaves it as the layout defines it.
        if (args.detailType == UserImportDetailType.Course) {
            binding.webpageLinkButton.show()
            binding.webpageLinkButton.setOnClickListener(CourseClickListener(this))
        }

        binding.recyclerview.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerview.addItemDecoration(
            DrawableItemDecoration(
                drawable = requireContext().getDrawable(2131231047),
                0
            )
        )

        val filterSelectionAdapter = VocabularyFilterSelectionAdapter(FilterSelectionListener(this))
        binding.recyclerview.adapter = filterSelectionAdapter

        // This runs on each onViewCreated, so a recreated view asks for the options again.
        viewModel.loadOptions(requireContext())

        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels all three collectors when the view falls below STARTED and
            // relaunches them when it returns, so no UI updates run while the view is stopped.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // collectLatest drops an unfinished handler when a newer list arrives, and
                    // each list is handed to the adapter whole through submitList.
                    viewModel.options.collectLatest {
                        filterSelectionAdapter.submitList(it)
                    }
                }
                launch {
                    viewModel.isLoading.collectLatest {
                        // A true flag shows the indicator and a false one hides it, so it is
                        // visible only while loading.
                        if (it) binding.loadingIndicator.show() else binding.loadingIndicator.gone()
                    }
                }
                launch {
                    // Each error is shown as a long toast using its toString text.
                    viewModel.errors.collectLatest { error ->
                        Toast.makeText(requireContext(), error.toString(), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }
}
