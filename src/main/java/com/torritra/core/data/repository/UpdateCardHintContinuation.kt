/*
 * Keeps the working state of CardRepositoryImpl.updateCardHint between suspensions: the
 * repository, three strings, a TokenMeaning and an Int. invokeSuspend stores the resumed value,
 * sets the sign bit on the label and re-enters updateCardHint with this object, which also carries
 * the caller's completion.
 */
package com.torritra.core.data.repository

import com.torritra.core.model.token.TokenMeaning
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.CardRepositoryImpl", sourceFile = "CardRepository.kt", lineNumbers = [580, 590, 596], methodName = "updateCardHint")
internal class UpdateCardHintContinuation(
    val outer: CardRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    var savedRepository: CardRepositoryImpl? = null
    var firstString: String? = null
    var secondString: String? = null
    /**
     * TokenMeaning kept alive so it can be used after the next resume.
     */
    var meaning: TokenMeaning? = null
    var thirdString: String? = null
    var intArg: Int = 0
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        return outer.updateCardHint(null, null, null, null, this)
    }
}
