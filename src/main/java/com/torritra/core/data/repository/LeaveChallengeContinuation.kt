/*
 * Saves the working state of ChallengeRepositoryImpl.leaveChallenge between suspensions: the
 * repository, two strings, an Int, and an iterator with its current ChallengeRankingEntity. Each
 * resume stores the result, flags the label and re-enters leaveChallenge with this object.
 */
package com.torritra.core.data.repository

import com.torritra.core.database.entity.ChallengeRankingEntity
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.ChallengeRepositoryImpl", sourceFile = "ChallengeRepository.kt", lineNumbers = [168, 173, 180, 181], methodName = "leaveChallenge")
internal class LeaveChallengeContinuation(
    val outer: ChallengeRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    var savedRepository: ChallengeRepositoryImpl? = null
    var firstString: String? = null
    var secondString: String? = null
    /**
     * Loop position and, below, the ChallengeRankingEntity in hand, kept together so the entry
     * being handled survives a suspension.
     */
    var iterator: Iterator<*>? = null
    var rankingEntry: ChallengeRankingEntity? = null
    var intArg: Int = 0
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        return outer.leaveChallenge(0, null, null, this)
    }
}
