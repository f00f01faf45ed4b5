package com.torritra.feature.reader

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.torritra.core.model.status.WordStatus
import com.torritra.core.ui.viewBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/** One page of the reader: its sentence, each word coloured by the user's status of it. */
class ReaderPageFragment : Fragment(R.layout.fragment_reader_page) {
    val binding by viewBinding(ReaderPageFragmentBindingFactory)
    internal val readerViewModel: ReaderViewModel by viewModels(ownerProducer = { requireParentFragment() })
    val tvContent get() = binding.tvContent

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val pageIndex = requireArguments().getInt(PAGE_INDEX)
        viewLifecycleOwner.lifecycleScope.launch {
            readerViewModel.pages.collectLatest { pages ->
                pages.getOrNull(pageIndex)?.let { tvContent.text = highlighted(it.content) }
            }
        }
    }

    private fun highlighted(phrase: PhraseData) = SpannableStringBuilder().apply {
        phrase.tokens.forEach { token ->
            val start = length
            append(token.text)
            val color = when (token.status) {
                WordStatus.New -> R.color.reader_word_new
                WordStatus.Card -> R.color.reader_word_card
                else -> null
            }
            color?.let { setSpan(BackgroundColorSpan(requireContext().getColor(it)), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            append(token.whitespace)
        }
    }

    companion object {
        private const val PAGE_INDEX = "pageIndex"

        fun newInstance(pageIndex: Int) = ReaderPageFragment().apply { arguments = bundleOf(PAGE_INDEX to pageIndex) }
    }
}
