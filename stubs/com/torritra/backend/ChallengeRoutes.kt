// Part of the backend stand-in (BackendServer): challenges from the data file, which the user joins
// and leaves (book challenges with a book of their choice, chosen on joining or after from the courses
// served here: the challenge's books or the user's own). The user's score is what they did
// since joining (for a book, what they read of it), ranked among the data file's participants.
package com.torritra.backend

fun Routes.challengeRoutes() {
    get("challenges/") { call ->
        val language = call.query["language"]
        val type = call.query["type"]
        val challenges = call.store.data.challenges.filter {
            (language == null || it.language == null || it.language == language) && (type == null || it.challengeType == type)
        }
        call.paged(challenges) { call.challenge(it) }
    }

    get("challenges/book/badges/") { call ->
        call.store.data.challenges.filter { it.challengeType == "book" && call.score(it)?.let { score -> score >= it.goal } == true }
            .map { mapOf("imageUrl" to "") }
    }

    get("challenges/{code}/") { call -> call.challenge(call.findChallenge()) }

    get("challenges/{code}/rankings/") { call ->
        val challenge = call.findChallenge()
        val entries = challenge.participants.map { Triple(call.store.data.users.first { u -> u.id == it.user }, it.score.toDouble(), it.book) } +
            listOfNotNull(call.score(challenge)?.let { Triple(call.store.user, it, call.store.memberships[challenge.code]?.book) })
        val ranked = entries.sortedByDescending { it.second }
        val leader = ranked.firstOrNull()?.second ?: 0.0
        call.paged(ranked.withIndex().toList()) { (i, entry) ->
            val (user, score, book) = entry
            mapOf(
                "rank" to i + 1, "score" to score.toInt(), "scoreBehindLeader" to (leader - score).toInt(),
                "profile" to user(user), "is_completed" to (score >= challenge.goal),
                "isFinished" to (call.challengeStatus(challenge) == "finished"), "extra" to mapOf("book" to call.book(book)),
            )
        }
    }

    post("challenges/{code}/join/") { call ->
        // A book challenge joined from the list has no book until the user chooses one.
        call.join(call.findChallenge(), null)
    }

    post("challenges/{code}/book/") { call ->
        val challenge = call.findChallenge()
        if (challenge.challengeType != "book") throw HttpError(400, detail("Not a book challenge."))
        val book = (call.required("book") as Number).toInt()
        if (book !in challenge.books && call.ownCourses(challenge.language).none { it.id == book }) {
            throw HttpError(400, mapOf("book" to listOf("Not a book of this challenge.")))
        }
        call.store.memberships[challenge.code]?.let { it.book = book } ?: return@post call.join(challenge, book)
        call.challenge(challenge)
    }

    post("challenges/{code}/leave/") { call ->
        call.store.memberships.remove(call.findChallenge().code) ?: throw HttpError(400, detail("You have not joined this challenge."))
        Unit
    }

    get("{language}/collections/books/") { call ->
        // The courses that a book can be chosen from: the library's ("books") or the user's own
        // ("my_import"), at the level asked for (a course's level begins the app's level names).
        val courses = if (call.query["type"] == "my_import") call.ownCourses(call.language)
            else call.store.data.courses.filter { it.language == call.language && it.owner != call.store.user.id }
        val level = call.query["level"].orEmpty()
        courses.filter { level.isEmpty() || level.startsWith(it.level) }.map { mapOf("id" to it.id, "title" to it.title) }
    }
}

/** The user's own courses in [language]: the data file's and those that imports made. */
private fun Call.ownCourses(language: String?): List<DataCourse> =
    (store.data.courses + store.lessons.values.map { it.course }).distinctBy { it.id }
        .filter { it.language == language && it.owner == store.user.id }

private fun Call.findChallenge(): DataChallenge =
    store.data.challenges.firstOrNull { it.code == param("code") } ?: throw HttpError(404, detail("No such challenge."))

private fun Call.join(challenge: DataChallenge, book: Int?): Map<String, Any?> {
    if (challenge.code in store.memberships) throw HttpError(400, detail("You have joined this challenge already."))
    if (challengeStatus(challenge) == "finished") throw HttpError(400, detail("This challenge is over."))
    store.memberships[challenge.code] = Membership(store.today(), book)
    return challenge(challenge)
}

private fun Call.challengeStatus(challenge: DataChallenge): String = when {
    store.today() < store.day(challenge.startDay) -> "upcoming"
    store.today() > store.day(challenge.endDay) -> "finished"
    else -> "active"
}

/** The user's score, when they joined: for a book, the words read in it; else the metric since joining. */
private fun Call.score(challenge: DataChallenge): Double? {
    val membership = store.memberships[challenge.code] ?: return null
    if (challenge.challengeType == "book") {
        val book = store.courses[membership.book] ?: return 0.0
        return store.lessonsOf(book).sumOf { (store.lessonStates[it.id]?.readTimes ?: 0.0) * it.words.size }
    }
    val from = maxOf(membership.joined, store.day(challenge.startDay))
    val to = minOf(store.today(), store.day(challenge.endDay))
    return store.activity(challenge.language, from, to).stat(challenge.metric)
}

private fun Call.book(id: Int?): Map<String, Any?>? = store.courses[id]?.let { course ->
    mapOf(
        "id" to course.id, "contentType" to mapOf("app_label" to "library", "model" to "collection", "pk" to course.id),
        "object" to mapOf("id" to course.id, "title" to course.title, "language" to course.language),
    )
}

private fun Call.challenge(challenge: DataChallenge): Map<String, Any?> {
    val membership = store.memberships[challenge.code]
    val score = score(challenge)
    val rank = score?.let { s -> 1 + challenge.participants.count { it.score > s } } ?: 0
    val status = challengeStatus(challenge)
    val target = score?.let {
        mapOf("code" to challenge.metric, "goal" to challenge.goal.toDouble(), "actual" to it, "progress" to (it / challenge.goal).coerceAtMost(1.0))
    }
    return mapOf(
        "id" to challenge.id, "code" to challenge.code, "title" to challenge.title, "displayTitle" to challenge.title,
        "description" to challenge.description, "challengeType" to challenge.challengeType, "language" to challenge.language,
        "startDate" to store.day(challenge.startDay).toString(), "endDate" to store.day(challenge.endDay).toString(),
        "signupStart" to store.day(challenge.startDay - 7).toString(), "signupDeadline" to store.day(challenge.endDay).toString(),
        "status" to status, "eligibleToJoin" to (membership == null && status != "finished"), "isDisabled" to false,
        "participantsCount" to challenge.participants.size + (if (membership == null) 0 else 1), "rank" to rank,
        "participant" to membership?.let {
            mapOf(
                "rank" to rank, "status" to "joined",
                "stats" to mapOf(challenge.metric to if (challenge.metric == "listeningTime") score else score?.toInt(), "${challenge.metric}Goal" to challenge.goal, "hitTarget" to target, "targets" to listOf(target)),
                "extra" to mapOf("book" to book(it.book)),
            )
        },
    )
}
