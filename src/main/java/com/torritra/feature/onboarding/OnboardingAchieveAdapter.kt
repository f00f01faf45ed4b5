package com.torritra.feature.onboarding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.torritra.feature.onboarding.databinding.OnboardingAchieveItemBinding

/** The achieve page's cards: what the user reaches with the app, each with its picture. */
class OnboardingAchieveAdapter : RecyclerView.Adapter<OnboardingAchieveAdapter.ViewHolder>() {

    val items = mutableListOf<Entry>()

    data class Item(val title: String, @DrawableRes val image: Int, val text: String)

    /** A row of the list: its view type and its card. */
    data class Entry(val viewType: Int, val item: Item)

    class ViewHolder(val binding: OnboardingAchieveItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(OnboardingAchieveItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position].item
        holder.binding.title.text = item.title
        holder.binding.image.setImageResource(item.image)
        holder.binding.text.text = item.text
    }
}
