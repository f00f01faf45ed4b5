/*
 * Forwards each topic list to the wrapped collector only when it is non-empty, so empty lists are
 * dropped.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.FlowCollector

public class ReaderViewModelFilterCollector(
  private val collector: FlowCollector<List<String>>,
) : FlowCollector<List<String>> {
  public override suspend fun emit(value: List<String>) {
    if (value.isNotEmpty()) collector.emit(value)
  }
}
