/*
 * Shows a language list in a bottom-sheet dialog stretched to nearly the full screen height and
 * returns the picked code to the caller. onViewCreated sizes the sheet, wires the RecyclerView
 * with a divider and adapter, then collects the view model's list while the view is at least
 * STARTED. A tap updates the view model, posts a fragment result and dismisses the dialog.
 */
package com.torritra.feature.language

import com.torritra.core.ui.DividerDecoration
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torritra.feature.languages.R
import com.torritra.feature.languages.databinding.FragmentLanguageSelectorBinding
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.ui.BaseDialogFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.ui.setHeight
import com.torritra.core.ui.viewBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Hilt generates the Hilt_ superclass on top of BaseDialogFragment, which is what lets
 * viewModels() get an injected view model.
 */
@AndroidEntryPoint(BaseDialogFragment::class)
class LanguageSelectorFragment : Hilt_LanguageSelectorFragment() {

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme_Languages

    private val viewModel: LanguageSelectorViewModel by viewModels()

    private lateinit var contentAdapter: LanguageSelectorAdapter

    private val binding by viewBinding(FragmentLanguageSelectorBinding::bind)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_language_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The safe calls skip sizing entirely if the dialog or its sheet view is not found.
        dialog?.findViewById<View>(R.id.design_bottom_sheet)?.let {
            val behavior = BottomSheetBehavior.from(it)
            val display = resources.displayMetrics
            // Screen height minus 160 raw pixels: a 2400 px display gives a 2240 px peek height,
            // and the root gets the same height.
            val peekHeight = display.heightPixels - 160
            behavior.peekHeight = peekHeight
            binding.root.setHeight(display.heightPixels - 160)
        }
        val llm = LinearLayoutManager(requireContext())
        binding.recyclerView.layoutManager = llm
        val dividerItemDecoration =
            DividerDecoration(requireContext().getDrawable(R.drawable.divider), 0)
        binding.recyclerView.addItemDecoration(dividerItemDecoration)
        binding.closeButton.setOnClickListener {
            dismiss()
        }
        contentAdapter = LanguageSelectorAdapter(
            LanguageItemClickListener {
                viewModel.updateLanguage(it.code, it)
                // Callers must listen for the "languageSelector" key and read the code under
                // "language".
                setFragmentResult("languageSelector", bundleOf("language" to it.code))
                dismiss()
            }
        )
        binding.recyclerView.adapter = contentAdapter
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return; collectLatest drops an
            // unfinished handler when a newer list arrives.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.languageSelectList.collectLatest {
                        // Empty emissions are ignored, so the adapter keeps showing the last
                        // non-empty list.
                        if (it.isNotEmpty()) {
                            contentAdapter.submitList(it) {
                                // This runs after the diff is committed, and only scrolls to the
                                // top while the fragment is resumed.
                                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                                    binding.recyclerView.scrollToPosition(0)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
