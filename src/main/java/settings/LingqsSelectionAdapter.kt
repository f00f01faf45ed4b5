/*
 * The adapter shows FilterItem rows and diffs each submitted list through Diff, so only changed
 * rows are rebound. A bound row shows the label, shows the check only for the selected item, and
 * passes that item to onSelect on a tap. Choosing a row does not change the list; the caller has
 * to submit a new one for the check to move.
 */
package settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.ui.FilterItem
import com.torritra.feature.settings.databinding.ItemSettingsSelectionBinding

/** The daily reminders' counts, the chosen one checked; a tap hands the row to [onSelect]. */
class LingqsSelectionAdapter(
    private val onSelect: (FilterItem) -> Unit,
) : ListAdapter<FilterItem, LingqsSelectionAdapter.ViewHolder>(Diff) {

    class ViewHolder(val binding: ItemSettingsSelectionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemSettingsSelectionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = with(holder.binding) {
        val item = getItem(position)
        titleText.text = item.label
        /**
         * INVISIBLE keeps the check's space, so labels line up whether or not a row is checked.
         */
        checkImage.visibility = if (item.isSelected) View.VISIBLE else View.INVISIBLE
        /**
         * The listener captures the item from this bind; rebinding the holder replaces it, so a
         * recycled row never reports an old item.
         */
        root.setOnClickListener { onSelect(item) }
    }

    private object Diff : DiffUtil.ItemCallback<FilterItem>() {
        /**
         * Rows match by value, so a change in selection is a content change of the same row rather
         * than a removal and an insertion.
         */
        override fun areItemsTheSame(oldItem: FilterItem, newItem: FilterItem) = oldItem.value == newItem.value
        override fun areContentsTheSame(oldItem: FilterItem, newItem: FilterItem) = oldItem == newItem
    }
}
