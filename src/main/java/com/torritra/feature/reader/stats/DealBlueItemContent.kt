/*
 * Draws one row of a lazy WordItem list with three content slots. It looks up the item at the
 * given index, builds a themed, clipped and clickable modifier, and passes the modifier, the item
 * and the first, second and third slots, in that order, to DealWordItemRow. A small spacer then
 * separates the row from the next one, and the scope argument is never read.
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

class DealBlueItemContent(
    private val items: List<WordItem>,
    private val onClick: (WordItem) -> Unit,
    private val firstContent: @Composable (WordItem) -> Unit,
    private val secondContent: @Composable (WordItem) -> Unit,
    private val thirdContent: @Composable (WordItem) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be within items, or the lookup throws.
        val item = items[index]
        // Keyed on onClick and item, so the click lambda is rebuilt only when one of them changes.
        val onItemClick = remember(onClick, item) { { onClick(item) } }
        // The clip comes before clickable, so the press feedback stays inside the item shape.
        val modifier = Modifier
            .background(AppTheme.colors.itemBackground, AppTheme.shapes.item)
            .clip(AppTheme.shapes.item)
            .clickable(onClick = onItemClick)
        DealWordItemRow(
            modifier,
            item,
            firstContent,
            secondContent,
            thirdContent,
        )
        Spacer(Modifier.height(LocalSpacing.current.small))
    }
}
