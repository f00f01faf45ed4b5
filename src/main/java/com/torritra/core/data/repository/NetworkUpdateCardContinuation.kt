/*
 * Saves the working state of CardRepositoryImpl.networkUpdateCard across suspensions: the
 * repository, a string, the ResultVocabularyCard in hand and a LinkedHashMap. invokeSuspend
 * records the resumed value, flags the label and re-enters networkUpdateCard with this object.
 */
package com.torritra.core.data.repository

import com.torritra.core.network.result.ResultVocabularyCard
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.CardRepositoryImpl", sourceFile = "CardRepository.kt", lineNumbers = [731, 733, 737, 745], methodName = "networkUpdateCard")
internal class NetworkUpdateCardContinuation(
    val outer: CardRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    var savedRepository: CardRepositoryImpl? = null
    var firstString: String? = null
    var card: ResultVocabularyCard? = null
    /**
     * Insertion-ordered map kept whole across suspensions, so entries added before a suspension
     * are still there afterwards.
     */
    var map: LinkedHashMap<Any?, Any?>? = null
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        return outer.networkUpdateCard(null, 0, null, this)
    }
}
