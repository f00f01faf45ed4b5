/*
 * Holds the repository and two strings for ChallengeRepositoryImpl.networkChangeBookChallenge
 * while it is suspended. Resuming stores the result, sets the sign bit on the label and re-enters
 * networkChangeBookChallenge with this object, which also carries the caller's completion.
 */
package com.torritra.core.data.repository

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.ChallengeRepositoryImpl", sourceFile = "ChallengeRepository.kt", lineNumbers = [304, 305], methodName = "networkChangeBookChallenge")
internal class NetworkChangeBookChallengeContinuation(
    val outer: ChallengeRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    var savedRepository: ChallengeRepositoryImpl? = null
    var firstString: String? = null
    var secondString: String? = null
    var result: Any? = null
    /**
     * Step index; with the flag, step 2 becomes -2147483646.
     */
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        return outer.networkChangeBookChallenge(0, null, null, this)
    }
}
