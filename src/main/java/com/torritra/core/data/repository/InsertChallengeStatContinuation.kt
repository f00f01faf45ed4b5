/*
 * Parks the locals of ChallengeRepositoryImpl.insertChallengeStat while it is suspended: the
 * repository, a string, the ResultChallenge in hand and an iterator. invokeSuspend records the
 * resumed value, flags the label and calls insertChallengeStat again with this object so those
 * fields can be read back.
 */
package com.torritra.core.data.repository

import com.torritra.core.network.result.ResultChallenge
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.ChallengeRepositoryImpl", sourceFile = "ChallengeRepository.kt", lineNumbers = [330, 346, 395, 439, 453], methodName = "insertChallengeStat")
internal class InsertChallengeStatContinuation(
    val outer: ChallengeRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    var savedRepository: ChallengeRepositoryImpl? = null
    var firstString: String? = null
    var challenge: ResultChallenge? = null
    /**
     * Iteration position, kept so a loop that suspends partway can carry on with the next element.
     */
    var iterator: Iterator<*>? = null
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        return outer.insertChallengeStat(null, null, this)
    }
}
