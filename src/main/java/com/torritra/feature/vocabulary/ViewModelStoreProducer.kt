/*
 * Hands out the owner's view model store, forcing the lazy owner to resolve on first invocation.
 */
package com.torritra.feature.vocabulary

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProducer<out T : ViewModelStoreOwner>(private val viewModelOwner: Lazy<T>) : Function0<ViewModelStore> {
  override fun invoke(): ViewModelStore = viewModelOwner.value.viewModelStore
}
