/*
 * Draws the list row for one index. The entry is looked up in items, a modifier is built, and a
 * click handler bound to that entry is wrapped around it. The result goes with itemKey and
 * itemContentType to WordRow.render, followed by content sized from the itemSpacing of
 * LocalSpacing. Before any of this, the changed flags are merged into dirty to choose between
 * drawing and the else branch.
 */
package com.torritra.feature.reader.stats

import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.layout.y_2
import androidx.compose.foundation.layout.z_2
import androidx.compose.runtime.d_2
import model.VocabularyEntry
import com.torritra.core.ui.theme.LocalSpacing
import com.torritra.core.ui.theme.Spacing
import vocabulary.ItemClickAction
import vocabulary.WordRow

@Suppress("UNCHECKED_CAST")
class LessonCompleteVocabularyItemContentLambda(
  val items: List<VocabularyEntry>,
  val onItemClick: (VocabularyEntry) -> Unit,
  val itemKey: (Int, VocabularyEntry) -> Any,
  val itemContentType: (VocabularyEntry) -> Unit,
) : (G.a_2, Int, d_2, Int) -> Unit {
  override fun invoke(
    scope: G.a_2,
    index: Int,
    composer: d_2,
    changed: Int,
  ) {
    var dirty = changed
    // The two low bits stand for scope; when the caller left both clear, one of them is filled in
    // from composer.J(scope).
    if (dirty and 0b0110 == 0) {
      dirty = dirty or (if (composer.J(scope)) 0b0100 else 0b0010)
    }
    // Bits 4 and 5 do the same job for index and are filled in from composer.i(index).
    if (dirty and 0b00110000 == 0) {
      dirty = dirty or (if (composer.i(index)) 0b00100000 else 0b00010000)
    }
    // The mask 0b10010011 keeps bits 0, 1, 4 and 7, and a masked value of exactly 146 (bits 1, 4
    // and 7) makes the second argument false.
    if (composer.A(dirty and 1, dirty and 0b10010011 != 146)) {
      // An index outside items throws here.
      val item = items[index]
      composer.K(-656466411)
      val companion = androidx.compose.ui.b_2.a_2.a
      val modifier = q0.d_2.a(
        androidx.compose.foundation.c_2.b(companion, W.l_2.a(composer).p, W.l_2.b(composer).b),
        W.l_2.b(composer).b,
      )
      composer.K(2057043090)
      // Remembers the click action for this item
      val invalid = composer.J(onItemClick) or composer.l(item)
      var onClick = composer.f()
      // A new ItemClickAction is stored when either check on onItemClick or item reports true or
      // the slot still holds d_2.a_2.a; otherwise the stored action is reused across
      // recompositions.
      if (invalid || onClick == d_2.a_2.a) {
        onClick = ItemClickAction(onItemClick, item)
        composer.C(onClick)
      }
      composer.B()
      WordRow.render(
        ClickableKt.c(modifier, false, null, onClick as () -> Unit, 7),
        item,
        itemKey,
        itemContentType,
        composer,
        0,
      )
      z_2.a(composer, y_2.l(companion, (composer.h(LocalSpacing) as Spacing).itemSpacing))
      composer.B()
    } else {
      composer.w()
    }
  }
}
