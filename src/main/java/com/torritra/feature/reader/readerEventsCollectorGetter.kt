/*
 * Each read of this property builds a new ReaderEventsCollector bound to this fragment.
 */
package com.torritra.feature.reader

val ReaderFragment.readerEventsCollector get() = ReaderEventsCollector(this)
