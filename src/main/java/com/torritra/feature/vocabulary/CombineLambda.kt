package com.torritra.feature.vocabulary

import kotlinx.coroutines.flow.Flow

// Array factory for combine: one slot per combined flow
internal class CombineLambda(private val flows: Array<Flow<*>>) : () -> Array<Any?> {
    /**
     * Size must equal the flow count so each value keeps its index.
     */
    override fun invoke() = arrayOfNulls<Any?>(flows.size)
}
