/*
 * Shows the active language's dictionaries in one list, built from
 * DictionariesManageViewModel.combinedDictionaries, with the user's own first and the language's
 * others after them. Each row's button calls the view model's toggle, which adds the dictionary to
 * the user's or deletes it from them. A long press drags only among the user's rows; each step
 * calls move, and the drop calls saveOrder. The page's content view model fetches the available
 * dictionaries and locales, and each error it sends shows a toast. All collection runs only while
 * the view is at least STARTED.
 */
package com.torritra.feature.dictionary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.ui.BaseFragment
import com.torritra.core.ui.FragmentHelper
import com.torritra.core.ui.NavigationClickListener
import com.torritra.core.ui.WindowInsetsListener
import com.torritra.core.ui.viewBinding
import com.torritra.feature.dictionary.DictionariesManageViewModel.DictionaryItem
import com.torritra.feature.dictionary.databinding.DictionaryManageItemBinding
import com.torritra.feature.dictionary.databinding.FragmentDictionariesManageBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/** The dictionaries of the active language: the user's first, each added or deleted with its button. */
@AndroidEntryPoint(BaseFragment::class)
class DictionariesManageFragment : Hilt_DictionariesManageFragment(R.layout.fragment_dictionaries_manage) {
    private val binding by viewBinding(FragmentDictionariesManageBinding::bind)
    private val viewModel: DictionariesManageViewModel by viewModels()
    /** The page's content: the user's and the language's dictionaries got again, a failure shown. */
    private val contentViewModel: DictionaryContentViewModel by viewModels()

    /**
     * The adapter, layout manager and drag helper are set up before the fetches start and before
     * collection begins, so the first list that is sent always finds an adapter to take it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ViewCompat.setOnApplyWindowInsetsListener(view, WindowInsetsListener(this))
        FragmentHelper.prepare(this)
        binding.toolbar.setNavigationOnClickListener(NavigationClickListener(0, this))
        binding.localeButton.setOnClickListener { findNavController().navigate(R.id.dictionariesLocaleFragment) }
        // The adapter gets viewModel::toggle, so a tap on any row's button goes to the view model
        // with that row's item.
        val adapter = DictionariesAdapter(viewModel::toggle)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        ItemTouchHelper(DragCallback(viewModel)).attachToRecyclerView(binding.recyclerView)
        // The user's own list is got by the page's view model: a second fetch of it could come after
        // a dictionary added here and drop it until the worker has sent it.
        contentViewModel.fetchAvailableDictionaries()
        contentViewModel.updateAvailableLocales()
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the three collectors when the view stops and starts them
            // again on start. Each one suspends on its own, so each gets its own child launch.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.combinedDictionaries.collect { adapter.submitList(it) } }
                launch { viewModel.emptyState.collect { binding.emptyText.visibility = if (it) View.VISIBLE else View.GONE } }
                launch {
                    // The loop takes every error from the channel once and shows one generic toast
                    // for each. It ends only when the channel closes or the block is cancelled.
                    for (error in contentViewModel.errorChannel) Toast.makeText(requireContext(), R.string.error_generic, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /** A long press drags one of the user's dictionaries among them; the drop saves their order. */
    private class DragCallback(private val viewModel: DictionariesManageViewModel) :
        ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        /**
         * combineDictionaries puts the user's dictionaries first, so positions below their count
         * are exactly the user's rows. With 3 of them, positions 0 to 2 can be dragged, and
         * position 3, the first of the others, gets no movement flags.
         */
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
            if (viewHolder.bindingAdapterPosition < viewModel.activeDictionaries.value.size) super.getMovementFlags(recyclerView, viewHolder) else 0

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // Refusing a target past the user's rows keeps a dragged dictionary among the user's.
            // It can't be dropped among dictionaries that aren't theirs.
            if (target.bindingAdapterPosition >= viewModel.activeDictionaries.value.size) return false
            viewModel.move(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
            return true
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // ItemTouchHelper calls clearView once, when the drag ends. Saving here writes the
            // order once per drop rather than on every single-step move.
            viewModel.saveOrder()
        }

        /**
         * The swipe directions are 0, so no swipe reaches this.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit
    }

    private class DictionariesAdapter(private val onToggle: (DictionaryItem) -> Unit) :
        ListAdapter<DictionaryItem, DictionariesAdapter.ViewHolder>(Diff) {

        class ViewHolder(val binding: DictionaryManageItemBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(DictionaryManageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = getItem(position)
            holder.binding.name.text = item.dictionary.name
            holder.binding.locale.text = item.dictionary.languageTo.orEmpty()
            /**
             * The label follows isActive: delete for the user's dictionaries, add for the others.
             */
            holder.binding.button.setText(if (item.isActive) R.string.dictionaries_delete else R.string.dictionaries_add)
            /**
             * The listener is set again on every bind, so a recycled holder always acts on the
             * item now bound to it.
             */
            holder.binding.button.setOnClickListener { onToggle(item) }
        }

        object Diff : DiffUtil.ItemCallback<DictionaryItem>() {
            /**
             * Rows match by dictionary id. A toggled dictionary keeps its identity, so it is
             * rebound and moved rather than removed and inserted again.
             */
            override fun areItemsTheSame(oldItem: DictionaryItem, newItem: DictionaryItem) = oldItem.dictionary.id == newItem.dictionary.id
            override fun areContentsTheSame(oldItem: DictionaryItem, newItem: DictionaryItem) = oldItem == newItem
        }
    }
}
