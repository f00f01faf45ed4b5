/*
 * Holds the repository and two strings for ChallengeRepositoryImpl.networkJoinChallenge between
 * suspension points. Each resume stores the incoming result, flags the label and re-enters
 * networkJoinChallenge with this object so it can restore its state.
 */
package com.torritra.core.data.repository

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.ChallengeRepositoryImpl", sourceFile = "ChallengeRepository.kt", lineNumbers = [234, 235], methodName = "networkJoinChallenge")
internal class NetworkJoinChallengeContinuation(
    val outer: ChallengeRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    /**
     * Repository reference held for the outer method while the coroutine is suspended.
     */
    var savedRepository: ChallengeRepositoryImpl? = null
    var firstString: String? = null
    var secondString: String? = null
    var result: Any? = null
    /**
     * Resume point; step 1 becomes -2147483647 once flagged.
     */
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        return outer.networkJoinChallenge(null, null, this)
    }
}
