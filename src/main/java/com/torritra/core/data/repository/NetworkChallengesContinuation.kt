/*
 * Saves the working state of ChallengeRepositoryImpl.networkChallenges across suspensions: the
 * repository, a string, a pending value, a collection of challenges, an iterator with the current
 * ResultChallenge, and two Ints. invokeSuspend records the resumed value, flags the label and
 * calls networkChallenges again with this object.
 */
package com.torritra.core.data.repository

import com.torritra.core.network.result.ResultChallenge
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.ChallengeRepositoryImpl", sourceFile = "ChallengeRepository.kt", lineNumbers = [187, 190, 192, 198], methodName = "networkChallenges")
internal class NetworkChallengesContinuation(
    val outer: ChallengeRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    var savedRepository: ChallengeRepositoryImpl? = null
    var firstString: String? = null
    var pendingValue: Any? = null
    var iterator: Iterator<*>? = null
    var challenge: ResultChallenge? = null
    var challenges: Collection<*>? = null
    /**
     * Two Int values preserved across each suspension.
     */
    var intArg: Int = 0
    var secondIntArg: Int = 0
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        return outer.networkChallenges(null, null, this)
    }
}
