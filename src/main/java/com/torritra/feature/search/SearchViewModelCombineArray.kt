/*
 * Supplies a factory for null-filled arrays with one slot per given flow.
 */
package com.torritra.feature.search

import kotlinx.coroutines.flow.Flow

internal fun combineArrayFactory(flows: Array<Flow<*>>): () -> Array<Any?> =
    {
        arrayOfNulls<Any?>(flows.size)
    }
