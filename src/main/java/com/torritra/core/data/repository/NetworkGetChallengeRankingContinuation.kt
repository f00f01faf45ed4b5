/*
 * Carries five strings and a pending value for ChallengeRepositoryImpl.networkGetChallengeRanking
 * across suspensions, with no repository field of its own. invokeSuspend stores the resumed value,
 * flags the label and re-enters networkGetChallengeRanking with this object.
 */
package com.torritra.core.data.repository

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.ChallengeRepositoryImpl", sourceFile = "ChallengeRepository.kt", lineNumbers = [210, 211, 222], methodName = "networkGetChallengeRanking")
internal class NetworkGetChallengeRankingContinuation(
    val outer: ChallengeRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    /**
     * Untyped value kept while a suspending call is in flight, alongside the five strings.
     */
    var pendingValue: Any? = null
    var firstString: String? = null
    var secondString: String? = null
    var thirdString: String? = null
    var fourthString: String? = null
    var fifthString: String? = null
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        return outer.networkGetChallengeRanking(null, null, null, null, null, this)
    }
}
