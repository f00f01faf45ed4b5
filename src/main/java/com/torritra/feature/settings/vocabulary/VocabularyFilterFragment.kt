/*
 * Shows the filter settings as a list: once the view exists, it wires a RecyclerView to a
 * SettingsAdapter and streams the view model's items into it while the view is started. When the
 * fragment is finally removed, it posts an empty result for the screen beneath.
 */
package com.torritra.feature.settings.vocabulary

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.torritra.feature.settings.R
import com.torritra.feature.settings.SettingsAdapter
import com.torritra.core.ui.BaseFragment as BaseVocabularyFragment
import com.torritra.feature.vocabulary.VocabularyViewModel
import com.torritra.feature.settings.databinding.FragmentVocabularyFilterBinding
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.ui.viewBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.ui.setupFragment

@AndroidEntryPoint(BaseVocabularyFragment::class)
class VocabularyFilterFragment : Hilt_VocabularyFilterFragment(R.layout.fragment_vocabulary_filter) {
    private val binding by viewBinding(FragmentVocabularyFilterBinding::bind)

    private val viewModel: VocabularyFilterViewModel by viewModels()

    /**
     * Assigned in onViewCreated before collection begins; reading it earlier throws.
     */
    lateinit var settingsAdapter: SettingsAdapter

    /**
     * Scoped to the parent fragment, so it is shared with that parent's other children.
     */
    private val sharedViewModel: VocabularyViewModel by viewModels(ownerProducer = { requireParentFragment() })

    override fun onViewCreated(view: View) {
        setupFragment(this)

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        settingsAdapter =
            SettingsAdapter(
                requireContext(),
                VocabularyFilterItemListener(this)
            )
        binding.recyclerView.adapter = settingsAdapter

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and resumes with the latest items on return;
            // collectLatest drops an unfinished submission when a newer list arrives.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.items.collectLatest {
                        settingsAdapter.submitList(it)
                    }
                }
            }
        }
    }

    /** Closing the filters tells the tab under them ("vocabularyFilterClosed"), which lists their cards from the top. */
    override fun onDestroy() {
        // isRemoving is false when the fragment is only recreated, as on rotation, so no result is
        // sent then; the key alone is the signal.
        if (isRemoving) setFragmentResult("vocabularyFilterClosed", bundleOf())
        super.onDestroy()
    }
}
