/*
 * Keeps the resumable state of ChallengeRepositoryImpl.changeBookChallenge, holding only a result
 * and a label. Each resume stores the result, flags the label and re-enters changeBookChallenge
 * with this object, which also links back to the caller's completion.
 */
package com.torritra.core.data.repository

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.ChallengeRepositoryImpl", sourceFile = "ChallengeRepository.kt", lineNumbers = [284], methodName = "changeBookChallenge")
internal class ChangeBookChallengeContinuation(
    val outer: ChallengeRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    var result: Any? = null
    /**
     * Step to continue from; after the flag is added, step 1 reads as -2147483647.
     */
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        return outer.changeBookChallenge(0, null, null, this)
    }
}
