/*
 * Draws one row of a lazy WordItem list. It looks up the item at the given index and shows it in a
 * WordItemRow with a themed background, clipping and a click handler, then adds a small spacer
 * below it. The header and footer slots go to WordItemRow unchanged, and the scope argument is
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
import com.torritra.core.model.token.WordItem
import com.torritra.core.ui.theme.AppTheme

class AllWordsItemBody(
    private val items: List<WordItem>,
    private val onClick: (WordItem) -> Unit,
    private val headerContent: @Composable (WordItem, Modifier) -> Unit,
    private val footerContent: @Composable (WordItem) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be within items, or the lookup throws.
        val item = items[index]
        // Keyed on onClick and item, so clickable gets the same lambda across recompositions until
        // one of them changes.
        val onItemClick = remember(onClick, item) { { onClick(item) } }
        // The clip comes before clickable, so the press feedback stays inside the item shape.
        WordItemRow(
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
