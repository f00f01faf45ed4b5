/*
 * Returns the holder's current fragment cast to VocabularyFragment; any other fragment type
 * throws.
 */
package com.torritra.feature.vocabulary

import com.torritra.core.ui.FragmentHolder

internal class ViewModelOwnerProducer(private val holder: FragmentHolder) : Function0<VocabularyFragment> {
  override fun invoke(): VocabularyFragment = holder.fragment as VocabularyFragment
}
