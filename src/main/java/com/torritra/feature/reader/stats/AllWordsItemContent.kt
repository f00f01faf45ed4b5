/*
 * Draws one row of a lazy CardEntry list. It looks up the entry at the given index and shows it in
 * a CardEntryRow with a themed background, clipping and a click handler, then adds a small spacer
 * below it. The header and footer slots go to CardEntryRow unchanged, and the scope argument is
 * never read.
 */
package com.torritra.feature.reader.stats

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.torritra.core.ui.theme.LocalSpacing
import com.torritra.core.model.token.CardEntry
import com.torritra.core.ui.theme.AppTheme

class AllWordsItemContent(
    private val items: List<CardEntry>,
    private val onClick: (CardEntry) -> Unit,
    private val headerContent: @Composable (CardEntry, Modifier) -> Unit,
    private val footerContent: @Composable (CardEntry) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be within items, or the lookup throws.
        val item = items[index]
        // Keyed on onClick and entry, so clickable gets the same lambda across recompositions
        // until one of them changes.
        val onItemClick = remember(onClick, item) { { onClick(item) } }
        // The clip comes before clickable, so the press feedback stays inside the item shape.
        CardEntryRow(
            Modifier
                .background(AppTheme.colors.itemBackground, AppTheme.shapes.item)
                .clip(AppTheme.shapes.item)
                .clickable(onClick = onItemClick),
            item,
            headerContent,
            footerContent,
        )
        Spacer(Modifier.height(LocalSpacing.current.small))
    }
}
