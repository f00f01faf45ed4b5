/*
 * Holds the repository and two strings for CardRepositoryImpl.networkReviewCard while it is
 * suspended. On resume, invokeSuspend stores the result, flags the label and calls
 * networkReviewCard again with this continuation.
 */
package com.torritra.core.data.repository

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.CardRepositoryImpl", sourceFile = "CardRepository.kt", lineNumbers = [760, 762, 765], methodName = "networkReviewCard")
internal class NetworkReviewCardContinuation(
    val outer: CardRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    /**
     * CardRepositoryImpl reference kept for use after a resume.
     */
    var savedRepository: CardRepositoryImpl? = null
    var firstString: String? = null
    var secondString: String? = null
    var result: Any? = null
    /**
     * Step index; step 3 becomes -2147483645 once flagged.
     */
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        return outer.networkReviewCard(0, null, null, this)
    }
}
