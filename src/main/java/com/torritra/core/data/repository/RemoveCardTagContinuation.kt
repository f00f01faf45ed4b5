/*
 * Holds the repository and three strings for CardRepositoryImpl.removeCardTag while it is
 * suspended. invokeSuspend stores the resumed value, flags the label and re-enters removeCardTag
 * with this continuation, returning whatever that call returns.
 */
package com.torritra.core.data.repository

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.CardRepositoryImpl", sourceFile = "CardRepository.kt", lineNumbers = [687, 706, 708], methodName = "removeCardTag")
internal class RemoveCardTagContinuation(
    val outer: CardRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    var savedRepository: CardRepositoryImpl? = null
    var firstString: String? = null
    var secondString: String? = null
    var thirdString: String? = null
    var result: Any? = null
    /**
     * Resume step; step 2 becomes -2147483646 once the flag is set.
     */
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        return outer.removeCardTag(null, null, null, this)
    }
}
