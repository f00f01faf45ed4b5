/*
 * Shows a full-height bottom sheet where the user types a term, sees suggested meanings and saves
 * it. Typed text goes into the sheet's own add model, whose error, existence flag, suggestions and
 * add result are collected while the view is started. A non-null add result passes the term to the
 * parent's vocabulary model and then closes the sheet.
 */
package com.torritra.feature.vocabulary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torritra.core.model.token.TokenType
import com.torritra.feature.vocabulary.databinding.FragmentVocabularyAddBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import androidx.core.widget.doAfterTextChanged
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.feature.vocabulary.VocabularyAddViewModel as AddVocabularyViewModel
import com.torritra.core.ui.BaseBottomSheetFragment
import com.torritra.core.ui.viewBinding

@AndroidEntryPoint(BaseBottomSheetFragment::class)
class VocabularyAddFragment : Hilt_VocabularyAddFragment() {
    /**
     * Uses the VocabularyViewModel owned by the parent fragment, so added terms reach the parent's
     * model; requireParentFragment throws if this sheet has no parent fragment.
     */
    private val vocabularyViewModel by viewModels<VocabularyViewModel>(ownerProducer = { requireParentFragment() })
    /**
     * Scoped to this sheet, so its term and suggestions go away with it.
     */
    private val suggestionViewModel by viewModels<AddVocabularyViewModel>()
    private val binding by viewBinding(FragmentVocabularyAddBinding::bind)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The layout must be inflated here because the binding only binds an existing view.
        return inflater.inflate(R.layout.fragment_vocabulary_add, container, false)
    }

    override fun getTheme() = R.style.BottomSheetDialogTheme

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If the dialog or the sheet view is not found, the sheet keeps its default height and
        // state.
        dialog?.findViewById<View>(R.id.design_bottom_sheet)?.let { sheet ->
            BottomSheetBehavior.from(sheet).apply {
                // Peek height equals the screen height, so even the collapsed state shows the
                // whole sheet; a 2400 px screen gives a 2400 px peek.
                peekHeight = resources.displayMetrics.heightPixels
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        binding.etTerm.doAfterTextChanged { suggestionViewModel.term.value = it.toString() }

        binding.btnSave.setOnClickListener {
            // The save result comes back through isAdded rather than from this call.
            viewLifecycleOwner.lifecycleScope.launch {
                suggestionViewModel.addVocabulary()
            }
        }

        binding.btnRefresh.setOnClickListener {
            suggestionViewModel.refreshSuggestions(lemmaOnly = false)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, so the binding is not touched
            // while the view is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The server's refusal shows under the term, the sheet staying open.
                launch { suggestionViewModel.error.collectLatest { binding.etTerm.error = it } }
                launch {
                    // combine waits for both flows to emit; exists true with meanings [a, b] gives
                    // three lines, the notice first.
                    combine(suggestionViewModel.wordExistsState, suggestionViewModel.suggestions) { exists, meanings ->
                        listOfNotNull(getString(R.string.vocabulary_add_exists).takeIf { exists }) + meanings
                    }.collectLatest { binding.tvSuggestions.text = it.joinToString("\n") }
                }
                launch {
                    // Null results are ignored.
                    suggestionViewModel.isAdded.collectLatest { isAddedOrError ->
                        // true marks a single word, false a new word or phrase
                        isAddedOrError?.also {
                            val newTokenType = if (it) TokenType.WordType else TokenType.NewWordOrPhraseType
                            // The term is read from the field when the result arrives, not when
                            // Save was tapped.
                            val text = binding.etTerm.text.toString()
                            vocabularyViewModel.addTermText(text, newTokenType)
                            // Closes the sheet once per emitted result, after the parent model
                            // has the text.
                            dismiss()
                        }
                    }
                }
            }
        }
    }
}
