/*
 * Keeps the repository, two strings and a ResultChallenge for
 * ChallengeRepositoryImpl.networkGetChallenge between suspension points. invokeSuspend stores the
 * resumed value, flags the label and calls networkGetChallenge with itself, whose return goes back
 * to the coroutine runtime.
 */
package com.torritra.core.data.repository

import com.torritra.core.network.result.ResultChallenge
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.ChallengeRepositoryImpl", sourceFile = "ChallengeRepository.kt", lineNumbers = [243, 244, 245, 246, 248, 250], methodName = "networkGetChallenge")
internal class NetworkGetChallengeContinuation(
    val outer: ChallengeRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    var savedRepository: ChallengeRepositoryImpl? = null
    var firstString: String? = null
    var secondString: String? = null
    /**
     * Challenge result already obtained, kept so later steps can still use it after the next
     * suspension.
     */
    var challenge: ResultChallenge? = null
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        return outer.networkGetChallenge(null, null, this)
    }
}
