/*
 * Keeps the repository, two strings and a TokenMeaning for CardRepositoryImpl.removeCardHint
 * between suspension points. Each resume stores the result, sets the label's sign bit and calls
 * removeCardHint again with itself so those fields can be read back.
 */
package com.torritra.core.data.repository

import com.torritra.core.model.token.TokenMeaning
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.CardRepositoryImpl", sourceFile = "CardRepository.kt", lineNumbers = [633, 641, 643], methodName = "removeCardHint")
internal class RemoveCardHintContinuation(
    val outer: CardRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    var savedRepository: CardRepositoryImpl? = null
    var firstString: String? = null
    var secondString: String? = null
    /**
     * TokenMeaning held across a suspension so it is still available to the following steps.
     */
    var meaning: TokenMeaning? = null
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        return outer.removeCardHint(null, null, null, this)
    }
}
