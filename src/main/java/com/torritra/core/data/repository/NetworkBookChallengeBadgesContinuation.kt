/*
 * Continuation for ChallengeRepositoryImpl.networkBookChallengeBadges, which receives only this
 * object and keeps nothing here but a result and a label. invokeSuspend stores the resumed value,
 * flags the label and re-enters networkBookChallengeBadges.
 */
package com.torritra.core.data.repository

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(className = "com.torritra.core.data.repository.ChallengeRepositoryImpl", sourceFile = "ChallengeRepository.kt", lineNumbers = [320], methodName = "networkBookChallengeBadges")
internal class NetworkBookChallengeBadgesContinuation(
    val outer: ChallengeRepositoryImpl,
    completion: ContinuationImpl,
) : ContinuationImpl(completion = completion) {
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Kept so networkBookChallengeBadges can read the awaited outcome, success or failure,
        // after re-entry.
        this.result = result
        // Sign bit marks a resumption for the outer state machine
        this.label = label or Integer.MIN_VALUE
        return outer.networkBookChallengeBadges(this)
    }
}
