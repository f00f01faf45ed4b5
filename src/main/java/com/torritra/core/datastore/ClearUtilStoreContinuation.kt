/*
 * Holds the resume state for a suspended clearUtilStore call: invokeSuspend stores the incoming
 * result, sets the top bit of label while keeping its low bits, and calls clearUtilStore again
 * with itself.
 */
package com.torritra.core.datastore

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ClearUtilStoreContinuation(
    private val utilStore: UtilStoreImpl,
    continuation: Continuation<Any?>?
): ContinuationImpl(continuation){
    var result: Any? = null
    var label: Int = 0
    var cachedStore: UtilStoreImpl? = null
    override fun invokeSuspend(value: Result<Any?>): Any? {
        this.result = value
        label = label or Integer.MIN_VALUE
        return utilStore.clearUtilStore(this)
    }
}
