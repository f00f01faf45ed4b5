/*
 * Keeps the repository and three strings of CardRepositoryImpl.updateCardNotes across suspensions.
 * invokeSuspend saves the resumed value, flags the label and re-enters updateCardNotes with this
 * continuation, whose return value is handed back unchanged.
 */
package com.torritra.core.data.repository

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.CardRepositoryImpl", sourceFile = "CardRepository.kt", lineNumbers = [648, 651, 653], methodName = "updateCardNotes")
internal class UpdateCardNotesContinuation(
    val outer: CardRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    var savedRepository: CardRepositoryImpl? = null
    var firstString: String? = null
    var secondString: String? = null
    var thirdString: String? = null
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        // That value is the suspension marker if updateCardNotes waits again, otherwise the result
        // that completes the caller.
        return outer.updateCardNotes(null, null, null, this)
    }
}
