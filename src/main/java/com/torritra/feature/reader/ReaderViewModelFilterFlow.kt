/*
 * Wraps a list flow so that collecting it routes every value through
 * ReaderViewModelFilterCollector, which drops empty lists before downstream collectors.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class ReaderViewModelFilterFlow(
  private val source: Flow<List<String>>,
) : Flow<List<String>> {
  public override suspend fun collect(collector: FlowCollector<List<String>>) {
    source.collect(ReaderViewModelFilterCollector(collector))
  }
}
