package libraryui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.feature.library.databinding.LibraryTabItemBinding

/** A shelf's tabs by their titles; the selected one stands out, a tap goes to [interaction]. */
class LibraryTabsAdapter(private val interaction: LibraryInteraction) :
    ListAdapter<String, LibraryTabsAdapter.TabViewHolder>(TabDiff) {

    class TabViewHolder(val binding: LibraryTabItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TabViewHolder(LibraryTabItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        holder.binding.tabTitle.text = getItem(position)
        holder.binding.tabTitle.isSelected = interaction.isTabSelected(position)
        holder.binding.tabTitle.setOnClickListener { interaction.onTabClick(holder.bindingAdapterPosition, it) }
    }

    private object TabDiff : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    }
}

/** Runs once a shelf's tabs are in their list; the tabs need nothing more then. */
class TabConfigurator : Runnable {
    override fun run() = Unit
}
