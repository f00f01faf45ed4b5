/*
 * Shows a finished review session's results as a RecyclerView list with three kinds of row: a
 * result/total header, section titles and one row per studied term. Each AdapterItem subtype maps
 * to a view type through the ordinal of AdapterItemType. onCreateViewHolder uses that ordinal to
 * inflate the matching binding, and onBindViewHolder picks its branch by holder subclass.
 * DiffCallback lets ListAdapter work out row changes when a new list is submitted. Taps on a term
 * row or on its status view go to the two listeners given at construction.
 */
package com.torritra.feature.review

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.model.status.CardStatus
import com.torritra.feature.review.databinding.ItemHeaderBinding
import com.torritra.feature.review.databinding.ItemTermStudiedBinding
import com.torritra.feature.review.databinding.ItemTitleBinding
import com.torritra.feature.vocabulary.StatusResolver
import java.util.Locale
import com.torritra.core.ui.gone as beGone
import com.torritra.core.ui.visible as beVisible
import com.torritra.core.ui.resolveColor

class ReviewSessionCompleteAdapter(
   val onTokenClick: ClickListener<TagsResult>,
   val onStatusClick: StatusClickListener,
) : ListAdapter<ReviewSessionCompleteAdapter.AdapterItem, ReviewSessionCompleteAdapter.ItemViewHolder>(DiffCallback()) {

   /**
    * Both this method and onCreateViewHolder read the same enum ordinals, so the two stay in step
    * even if the enum is reordered.
    */
   override fun getItemViewType(position: Int): Int {
      return when (getItem(position)) {
         is AdapterItem.TermStudied -> AdapterItemType.TermStudied.ordinal
         is AdapterItem.Header -> AdapterItemType.Header.ordinal
         is AdapterItem.Title -> AdapterItemType.Title.ordinal
      }
   }

   override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
      // The holder subclass was chosen from this position's view type, so each branch's cast of
      // getItem matches the item.
      when (holder) {
         is ItemViewHolder.HeaderViewHolder -> {
            val item = getItem(position) as AdapterItem.Header
            // Formats with locale-aware digits, so a result of 7 and a total of 10 show as 7/10.
            holder.binding.countText.text = String.format(
               Locale.getDefault(),
               "%d/%d",
               item.result,
               item.total
            )
         }

         is ItemViewHolder.TitleViewHolder -> {
            val item = getItem(position) as AdapterItem.Title
            // The title is a string resource id, resolved against the row's own context.
            holder.binding.title.text =
               holder.itemView.context.getString(item.title)
         }

         is ItemViewHolder.TermStudiedViewHolder -> {
            val item = getItem(position) as AdapterItem.TermStudied
            with(holder) {
               val token = item.token
               binding.termText.text = token.term
               binding.meaningText.text = TextFormat.format(token.meanings)
               // The resolved status picks which status view is shown, while the color is looked
               // up from the raw status and extendedStatus pair.
               val cardStatus = StatusResolver.resolve(token.status, token.extendedStatus)
               // Ignored and known terms show the icon button instead of the status text
               if (cardStatus == CardStatus.Ignored.value || cardStatus == CardStatus.Known.value) {
                  // Each branch hides one status view and shows the other on every bind, because
                  // holders are recycled. A row last bound in the other branch would otherwise
                  // keep the wrong view visible.
                  binding.statusText.beGone()
                  binding.statusButton.beVisible()
                  StatusUtils.setStatusIcon(itemView.context, cardStatus, binding.statusButton)
                  StatusUtils.setStatusColor(
                     binding.statusButton,
                     itemView.context.resolveColor(
                        StatusUtils.statusColor(token.status, token.extendedStatus)
                     )
                  )
                  binding.statusButton.isActivated = true
               } else {
                  binding.statusText.beVisible()
                  binding.statusButton.beGone()
                  StatusUtils.setStatusText(cardStatus, binding.statusText)
                  StatusUtils.setStatusColor(
                     binding.statusText,
                     itemView.context.resolveColor(
                        StatusUtils.statusColor(token.status, token.extendedStatus)
                     )
                  )
                  binding.statusText.isActivated = true
               }

               // The correct and incorrect counts are formatted separately with the default
               // locale, so 3 shows as 3.
               binding.correctText.text = String.format(
                  Locale.getDefault(),
                  "%d",
                  item.resultCorrect
               )
               binding.incorrectText.text = String.format(
                  Locale.getDefault(),
                  "%d",
                  item.resultIncorrect
               )
               // Listeners are set again on every bind, so a recycled holder reports the token of
               // its current item and not a previous one.
               binding.root.setOnClickListener { onTokenClick.onClick(token) }
               binding.statusButton.setOnClickListener {
                  // Both status views pass the holder, the token and the tapped view, so the
                  // listener gets whichever of the two views was visible.
                  onStatusClick.onStatusClicked(
                     holder,
                     token,
                     holder.binding.statusButton
                  )
               }
               binding.statusText.setOnClickListener {
                  onStatusClick.onStatusClicked(
                     holder,
                     token,
                     holder.binding.statusText
                  )
               }
            }
         }
      }
   }

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
      // A view type outside the three enum ordinals throws IllegalStateException.
      return when (viewType) {
         AdapterItemType.TermStudied.ordinal -> {
            ItemViewHolder.TermStudiedViewHolder(
               ItemTermStudiedBinding.inflate(
                  LayoutInflater.from(parent.context),
                  parent,
                  false
               )
            )
         }

         AdapterItemType.Title.ordinal -> {
            ItemViewHolder.TitleViewHolder(
               ItemTitleBinding.inflate(
                  LayoutInflater.from(parent.context),
                  parent,
                  false
               )
            )
         }

         AdapterItemType.Header.ordinal -> {
            ItemViewHolder.HeaderViewHolder(
               ItemHeaderBinding.inflate(
                  LayoutInflater.from(parent.context),
                  parent,
                  false
               )
            )
         }

         else -> throw IllegalStateException()
      }
   }

   /**
    * Each holder keeps its binding, so onBindViewHolder can reach its views directly after
    * matching the subclass.
    */
   sealed class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
      class TermStudiedViewHolder(val binding: ItemTermStudiedBinding) : ItemViewHolder(binding.root)
      class HeaderViewHolder(val binding: ItemHeaderBinding) : ItemViewHolder(binding.root)
      class TitleViewHolder(val binding: ItemTitleBinding) : ItemViewHolder(binding.root)
   }

   enum class AdapterItemType {
      TermStudied, Header, Title
   }

   class DiffCallback : DiffUtil.ItemCallback<AdapterItem>() {
      /**
       * Items match by class alone. Any two TermStudied rows count as the same item, so a
       * reordered term list appears to DiffUtil as content changes in place, not as moves.
       */
      override fun areItemsTheSame(oldItem: AdapterItem, newItem: AdapterItem): Boolean {
         return oldItem::class == newItem::class
      }

      override fun areContentsTheSame(
         oldItem: AdapterItem,
         newItem: AdapterItem,
      ): Boolean {
         // Each branch checks that newItem is the same subtype, which lets its fields be read
         // through a smart cast.
         return when (oldItem) {
            is AdapterItem.Header -> {
               newItem is AdapterItem.Header && oldItem.result == newItem.result && oldItem.total == newItem.total
            }

            is AdapterItem.TermStudied -> {
               // The token and the correct and incorrect counts are compared, so any change
               // triggers a rebind.
               newItem is AdapterItem.TermStudied && oldItem.token == newItem.token &&
                  oldItem.resultCorrect == newItem.resultCorrect &&
                  oldItem.resultIncorrect == newItem.resultIncorrect
            }

            is AdapterItem.Title -> {
               // Titles are equal when they hold the same string resource id.
               newItem is AdapterItem.Title && oldItem.title == newItem.title
            }
         }
      }
   }

   sealed class AdapterItem {
      /**
       * result is shown over total, for example 7/10.
       */
      data class Header(val result: Int, val total: Int) : AdapterItem()
      data class TermStudied(
         val token: TagsResult,
         val resultCorrect: Int,
         val resultIncorrect: Int,
      ) : AdapterItem()

      /**
       * Defaults to the review_terms_to_study string resource, and onBindViewHolder resolves
       * whatever id is stored here.
       */
      data class Title(val title: Int = R.string.review_terms_to_study) : AdapterItem()
   }
}
