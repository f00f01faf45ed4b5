/*
 * A suspending extension on ReaderFragment that does nothing and returns Unit.
 */
package com.torritra.feature.reader

suspend fun ReaderFragment.noOp() = Unit
