/*
 * Supplies a new array of nulls with one slot for each flow in flows.
 */
package com.torritra.feature.search

import kotlinx.coroutines.flow.Flow

public class SearchCombineLambda(private val flows: Array<Flow<*>>) :
    Function0<Array<Collection<*>?>> {
    public override operator fun invoke(): Array<Collection<*>?> = arrayOfNulls(flows.size)
}
