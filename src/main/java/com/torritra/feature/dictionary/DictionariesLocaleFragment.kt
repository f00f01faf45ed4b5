/*
 * Shows a list of locales in a bottom-sheet dialog and closes it when the view model emits an
 * event. onViewCreated sizes the sheet, attaches a LocaleListAdapter to the RecyclerView, then
 * collects the view model's items and events while the view is at least STARTED.
 */
package com.torritra.feature.dictionary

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
import com.torritra.feature.dictionary.databinding.FragmentDictionariesLocaleBinding
import com.torritra.core.ui.SpaceItemDecoration
import com.torritra.core.ui.BaseBottomSheetDialogFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.ui.setHeight
import com.torritra.core.ui.viewBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseBottomSheetDialogFragment::class)
internal class DictionariesLocaleFragment : Hilt_DictionariesLocaleFragment() {

    private val binding by viewBinding(FragmentDictionariesLocaleBinding::bind)
    private val viewModel: DictionariesLocaleViewModel by viewModels()

    /**
     * Assigned in onViewCreated, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contentAdapter: LocaleListAdapter

    override fun getTheme(): Int = R.style.DialogFragmentTheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_dictionaries_locale, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val dialog = dialog
        // The sheet is looked up by the Material bottom-sheet id; if the dialog or that view is
        // missing, the default sheet size is kept.
        val bottomSheet = dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            // Sheet fills the screen except for a fixed top margin
            BottomSheetBehavior.from(bottomSheet).run {
                peekHeight = resources.displayMetrics.heightPixels - 160
            }
            // The root gets the same height as the peek height, so on a 2000-pixel-tall display
            // both become 1840.
            binding.root.setHeight(resources.displayMetrics.heightPixels - 160)
        }

        val layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.layoutManager = layoutManager
        val decorator = SpaceItemDecoration(10)
        binding.recyclerView.addItemDecoration(decorator)
        contentAdapter = LocaleListAdapter(dictionaryLocaleListener = DictionaryLocaleListener(this))
        binding.recyclerView.adapter = contentAdapter

        // repeatOnLifecycle cancels both collectors when the view drops below STARTED and
        // relaunches them on the next start, so a stopped view gets no updates.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.items.collectLatest {
                        // An empty list is ignored, so the adapter keeps showing the last
                        // non-empty list rather than clearing.
                        if (it.isNotEmpty()) {
                            contentAdapter.submitList(it)
                        }
                    }
                }
                launch {
                    // Any event closes the dialog
                    viewModel.events.collectLatest {
                        this@DictionariesLocaleFragment.dismiss()
                    }
                }
            }
        }
    }
}
