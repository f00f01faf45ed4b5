/*
 * Carries ChallengeRepositoryImpl.joinBookChallenge across suspensions by saving the repository,
 * two strings and an Int in fields. On resume, invokeSuspend stores the result, marks the label
 * and re-enters joinBookChallenge with this continuation.
 */
package com.torritra.core.data.repository

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.ChallengeRepositoryImpl", sourceFile = "ChallengeRepository.kt", lineNumbers = [275, 276], methodName = "joinBookChallenge")
internal class JoinBookChallengeContinuation(
    val outer: ChallengeRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    var savedRepository: ChallengeRepositoryImpl? = null
    var firstString: String? = null
    var secondString: String? = null
    var intArg: Int = 0
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        // The outer call's return is passed straight back: the suspension marker if it suspends
        // again, otherwise the value that completes the caller.
        return outer.joinBookChallenge(0, null, null, this)
    }
}
