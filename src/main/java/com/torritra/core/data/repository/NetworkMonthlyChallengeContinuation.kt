/*
 * Continuation for ChallengeRepositoryImpl.networkMonthlyChallenge that keeps only a result and a
 * label. invokeSuspend stores the resumed value, flags the label and re-enters
 * networkMonthlyChallenge with this object.
 */
package com.torritra.core.data.repository

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.ChallengeRepositoryImpl", sourceFile = "ChallengeRepository.kt", lineNumbers = [258], methodName = "networkMonthlyChallenge")
internal class NetworkMonthlyChallengeContinuation(
    val outer: ChallengeRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        // Returns the outer call's value: the suspension marker if it waits again, otherwise the
        // value that completes the caller.
        return outer.networkMonthlyChallenge(null, null, this)
    }
}
