/*
 * Holds the repository and two strings for ChallengeRepositoryImpl.joinChallenge while it waits on
 * a suspending call. Resuming stores the result, flags the label and hands control back to
 * joinChallenge with this object.
 */
package com.torritra.core.data.repository

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.ChallengeRepositoryImpl", sourceFile = "ChallengeRepository.kt", lineNumbers = [157, 162], methodName = "joinChallenge")
internal class JoinChallengeContinuation(
    val outer: ChallengeRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    var savedRepository: ChallengeRepositoryImpl? = null
    var firstString: String? = null
    var secondString: String? = null
    /**
     * Last resumed value, boxed as a Result, left for joinChallenge to unwrap when it re-enters.
     */
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        return outer.joinChallenge(null, null, null, null, this)
    }
}
