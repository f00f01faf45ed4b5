package com.torritra.core.model.challenge

import com.squareup.moshi.JsonClass

/**
 * The profile of a participant in a challenge's ranking. No caller reads its fields, so it keeps none.
 */
@JsonClass(generateAdapter = true)
class ChallengeProfile
