/*
 * Four states covering joining a challenge and its successful or unsuccessful outcome.
 */
package com.torritra.core.model.challenge

enum class ChallengeStatus {
    Joined, CanJoin, Successful, Unsuccessful
}
