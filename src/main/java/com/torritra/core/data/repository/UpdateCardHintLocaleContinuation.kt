/*
 * Holds the repository, three strings and a TokenMeaning for
 * CardRepositoryImpl.updateCardHintLocale while it is suspended. Each resume stores the result,
 * flags the label and calls updateCardHintLocale again with itself, so it can restore those
 * fields.
 */
package com.torritra.core.data.repository

import com.torritra.core.model.token.TokenMeaning
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.CardRepositoryImpl", sourceFile = "CardRepository.kt", lineNumbers = [609, 616, 622], methodName = "updateCardHintLocale")
internal class UpdateCardHintLocaleContinuation(
    val outer: CardRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    var savedRepository: CardRepositoryImpl? = null
    var firstString: String? = null
    var secondString: String? = null
    /**
     * TokenMeaning preserved across suspension for later steps.
     */
    var meaning: TokenMeaning? = null
    var thirdString: String? = null
    var result: Any? = null
    /**
     * Step index; step 1 becomes -2147483647 when flagged.
     */
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        return outer.updateCardHintLocale(null, null, null, null, this)
    }
}
