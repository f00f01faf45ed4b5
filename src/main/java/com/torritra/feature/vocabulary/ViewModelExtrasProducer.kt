/*
 * Supplies view model creation extras by reading the lazily resolved owner each time it is
 * invoked.
 */
package com.torritra.feature.vocabulary

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

internal class ViewModelExtrasProducer<out T : ViewModelStoreOwner>(private val viewModelOwner: Lazy<T>) : Function0<CreationExtras> {
  /**
   * Owners lacking a default factory yield CreationExtras.Empty rather than failing.
   */
  override fun invoke(): CreationExtras = when (val owner = viewModelOwner.value) {
      is HasDefaultViewModelProviderFactory -> owner.defaultViewModelCreationExtras
      else -> CreationExtras.Empty
  }
}
