/*
 * Saves the repository, two strings and an Int for CardRepositoryImpl.reviewCard across
 * suspensions. On resume, invokeSuspend records the result, flags the label and calls reviewCard
 * again with this object.
 */
package com.torritra.core.data.repository

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.CardRepositoryImpl", sourceFile = "CardRepository.kt", lineNumbers = [752, 754], methodName = "reviewCard")
internal class ReviewCardContinuation(
    val outer: CardRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    var savedRepository: CardRepositoryImpl? = null
    var firstString: String? = null
    var secondString: String? = null
    /**
     * Int value preserved while the coroutine is suspended.
     */
    var intArg: Int = 0
    /**
     * Boxed Result of the awaited call, stored before re-entry.
     */
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        return outer.reviewCard(0, null, null, this)
    }
}
