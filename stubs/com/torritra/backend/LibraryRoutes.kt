// Part of the backend stand-in (BackendServer): the library. Shelves and their items, search,
// courses and their lessons, counters and the blacklist, all worked out from the data file's
// courses and what the user did with them.
package com.torritra.backend

import java.util.Locale

fun Routes.libraryRoutes() {
    get("{language}/library/shelves/") { call ->
        val language = call.language
        call.store.data.shelves.sortedByDescending { "$language:${it.code}" in call.store.pinnedShelves }.map { shelf ->
            mapOf(
                "id" to shelf.id, "code" to shelf.code, "title" to shelf.title, "oTitle" to shelf.title,
                "pinned" to ("$language:${shelf.code}" in call.store.pinnedShelves), "pinned_hard" to false,
                "tabs" to listOf(
                    mapOf("title" to shelf.title, "display" to shelf.display, "selected" to true, "apiUrl" to "$language/library/shelves/${shelf.code}/items/"),
                ),
            )
        }
    }

    post("{language}/library/shelves/pin/") { call ->
        val code = call.required("shelf").toString()
        if (call.store.data.shelves.none { it.code == code }) throw HttpError(400, mapOf("shelf" to listOf("No shelf $code.")))
        val key = "${call.language}:$code"
        if (!call.store.pinnedShelves.remove(key)) call.store.pinnedShelves += key
        Unit
    }

    get("{language}/library/shelves/{code}/items/") { call ->
        val shelf = call.store.data.shelves.firstOrNull { it.code == call.param("code") } ?: throw HttpError(404, detail("No such shelf."))
        val courses = call.visibleCourses()
        val lessons = courses.flatMap { call.store.lessonsOf(it) }
        if (shelf.display == "courses") {
            val items = when (shelf.source) {
                "taken" -> courses.filter { call.isTaken(it) }
                "tag" -> courses.filter { shelf.tag in it.tags }
                else -> courses.sortedByDescending { it.roses }
            }
            call.paged(items) { call.courseItem(it) }
        } else {
            val items = when (shelf.source) {
                "taken" -> lessons.filter { call.store.lessonStates[it.id]?.let { s -> (s.taken || s.opened != null) && !s.completed } == true }
                    .sortedByDescending { call.store.lessonStates[it.id]?.opened.orEmpty() }
                "tag" -> lessons.filter { shelf.tag in it.data.tags }
                else -> lessons.sortedByDescending { call.roses(it) }
            }
            call.paged(items) { call.lessonItem(it) }
        }
    }

    get("{language}/library/counters/") { call ->
        val ids = call.query["ids"].orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }
        when (call.query["type"]) {
            "content" -> ids.mapNotNull { call.store.lessons[it] }.filter { it.language == call.language }.map { call.counter(it.id, listOf(it)) }
            "collection" -> ids.mapNotNull { call.store.courses[it] }.filter { it.language == call.language }
                .map { call.counter(it.id, call.store.lessonsOf(it), call.isTaken(it)) }
            else -> throw HttpError(400, detail("type is content or collection."))
        }
    }

    get("{language}/search/") { call ->
        val q = call.query["q"].orEmpty().lowercase(Locale.ROOT)
        // Levels come as a list of the app's names (beginner1, ..., advanced2); a course's level
        // (beginner, intermediate, advanced) takes both of its steps. Blacklisted courses are found
        // too: the app marks them itself.
        val levels = call.query["level"].orEmpty().split(',').filter { it.isNotEmpty() }
        val courses = call.store.data.courses.filter { it.language == call.language }
            .filter { course -> levels.isEmpty() || levels.any { it.startsWith(course.level) } }
        val items: List<Any> = when (call.query["type"]) {
            "collection" -> courses
            "content" -> courses.flatMap { call.store.lessonsOf(it) }
            else -> courses + courses.flatMap { call.store.lessonsOf(it) }
        }.filter { q.isEmpty() || call.searchText(it).contains(q) }
        val sorted = when (call.query["sortBy"]) {
            "title" -> items.sortedBy { call.searchText(it) }
            "roses" -> items.sortedByDescending { if (it is Lesson) call.roses(it) else (it as DataCourse).roses }
            "newest" -> items.sortedByDescending { if (it is Lesson) it.id else (it as DataCourse).id }
            else -> items
        }
        call.paged(sorted) { if (it is Lesson) call.lessonItem(it) else call.courseItem(it as DataCourse) }
    }

    get("{language}/search/fast/") { call ->
        val q = call.query["q"].orEmpty().lowercase(Locale.ROOT)
        val courses = call.visibleCourses()
        (courses.map { Triple(it.id, it.title, "collection") } + courses.flatMap { call.store.lessonsOf(it) }.map { Triple(it.id, it.data.title, "content") })
            .filter { q.isNotEmpty() && it.second.lowercase(Locale.ROOT).contains(q) }.take(10).map { (id, title, type) ->
                val taken = if (type == "content") call.store.lessonStates[id]?.taken == true else call.isTaken(call.store.courses.getValue(id))
                mapOf("id" to id, "title" to title, "type" to type, "imageUrl" to "", "isTaken" to taken, "status" to "shared")
            }
    }

    get("{language}/collections/my/") { call ->
        // The data file's courses and those that imports made (they live with their lessons).
        (call.store.data.courses + call.store.lessons.values.map { it.course }).distinctBy { it.id }
            .filter { it.language == call.language && it.owner == call.store.user.id }.map { mapOf("id" to it.id, "title" to it.title) }
    }

    get("{language}/collections/vocabulary/") { call ->
        call.visibleCourses().map { it to call.store.lessonsOf(it).flatMap { l -> call.store.cardsIn(l) }.distinct() }
            .filter { it.second.isNotEmpty() }.map { (course, cards) -> call.courseItem(course) + ("cardsCount" to cards.size) }
    }

    get("{language}/collections/{id}/") { call -> call.courseItem(call.course()) }

    // A like of a course counts as one of its roses; a second like takes it back.
    post("{language}/collections/{id}/like/") { call ->
        val id = call.course().id
        if (!call.store.likedCourses.remove(id)) call.store.likedCourses += id
        Unit
    }

    // A course for sale becomes the user's, each of its lessons taken; only a premium account (a
    // tier above the free one) may buy it.
    post("{language}/collections/{id}/buy/") { call ->
        val course = call.course()
        if ((call.store.user.tier["level"] as? Number ?: 0).toInt() == 0) throw HttpError(402, detail("Buying a course needs a premium account."))
        call.store.lessonsOf(course).forEach { call.store.state(it.id).taken = true }
        Unit
    }

    get("{language}/collections/{id}/lessons/") { call ->
        val lessons = call.store.lessonsOf(call.course())
        val sorted = when (call.query["sortBy"]) {
            "title" -> lessons.sortedBy { it.data.title }
            "newest" -> lessons.sortedByDescending { it.id }
            else -> lessons
        }
        call.paged(sorted) { call.lessonItem(it) }
    }

    get("{language}/blacklist/") { call ->
        mapOf(
            "collection" to call.store.blacklistedCourses[call.language].orEmpty().map { mapOf("id" to it, "title" to call.store.courses[it]?.title) },
            "source" to call.store.blacklistedSources[call.language].orEmpty().map { mapOf("name" to it) },
        )
    }

    post("{language}/blacklist/") { call ->
        val item = call.required("item").toString()
        val add = when (call.required("action")) {
            "add" -> true
            "remove" -> false
            else -> throw HttpError(400, mapOf("action" to listOf("add or remove")))
        }
        when (call.required("type")) {
            "collection" -> call.store.blacklistedCourses.getOrPut(call.language) { mutableSetOf() }.let {
                val id = item.toIntOrNull() ?: throw HttpError(400, mapOf("item" to listOf("A course's id.")))
                if (add) it.add(id) else it.remove(id)
            }
            "source" -> call.store.blacklistedSources.getOrPut(call.language) { mutableSetOf() }.let { if (add) it.add(item) else it.remove(item) }
            else -> throw HttpError(400, mapOf("type" to listOf("collection or source")))
        }
        Unit
    }
}

private fun Call.course(): DataCourse =
    store.courses[intParam("id")]?.takeIf { it.language == language } ?: throw HttpError(404, detail("No such course."))

private fun Call.visibleCourses(): List<DataCourse> {
    val blacklisted = store.blacklistedCourses[language].orEmpty()
    return store.data.courses.filter { it.language == language && it.id !in blacklisted }
}

private fun Call.searchText(item: Any): String = when (item) {
    is Lesson -> item.data.title + " " + item.data.text
    else -> (item as DataCourse).let { it.title + " " + it.description }
}.lowercase(Locale.ROOT)

fun Call.isTaken(course: DataCourse): Boolean =
    course.owner == store.user.id || course.lessons.any { store.lessonStates[it.id]?.let { s -> s.taken || s.opened != null } == true }

fun Call.roses(lesson: Lesson): Int = lesson.data.roses + if (store.lessonStates[lesson.id]?.roseGiven == true) 1 else 0

fun Call.audioUrl(lesson: Lesson): String = "$origin/media/audio/${lesson.id}.wav"

private fun Call.sharedBy(course: DataCourse): Map<String, Any?> {
    val user = store.data.users.firstOrNull { it.id == course.sharedBy } ?: return emptyMap()
    return mapOf(
        "sharedById" to user.id.toString(), "sharedByName" to "${user.firstName} ${user.lastName}".trim(),
        "sharedByImageUrl" to user.photo, "sharedByRole" to user.role,
    )
}

fun Call.status(course: DataCourse): String = if (course.owner == store.user.id) "private" else "shared"

fun Call.newWords(lessons: List<Lesson>): Int =
    lessons.flatMap { it.terms }.toSet().count { store.termStatus(lessons.first().language, it) == "new" }

fun Call.percentCompleted(lesson: Lesson): Double {
    val state = store.lessonStates[lesson.id] ?: return 0.0
    if (state.completed) return 100.0
    val index = (state.bookmark?.get("wordIndex") as? Number)?.toDouble() ?: return 0.0
    return (100 * index / lesson.words.size.coerceAtLeast(1)).coerceAtMost(100.0)
}

fun Call.lessonItem(lesson: Lesson): Map<String, Any?> {
    val state = store.lessonStates[lesson.id]
    val course = lesson.course
    return mapOf(
        "id" to lesson.id, "type" to "content", "pos" to lesson.pos, "title" to lesson.data.title,
        "description" to course.description, "status" to status(course), "duration" to lesson.duration,
        "wordCount" to lesson.words.size, "uniqueWordCount" to lesson.terms.size, "rosesCount" to roses(lesson),
        "collectionId" to course.id, "collectionTitle" to course.title, "level" to course.level, "tags" to lesson.data.tags,
        "readTimes" to (state?.readTimes ?: 0.0), "listenTimes" to (state?.listenTimes ?: 0.0),
        "isCompleted" to (state?.completed == true), "isTaken" to (state?.taken == true), "opened" to (state?.opened != null),
        "isRoseGiven" to (state?.roseGiven == true), "isFavorite" to store.isFavorite(lesson.id),
        "newWordsCount" to newWords(listOf(lesson)), "newWords" to newWords(listOf(lesson)),
        "cardsCount" to store.cardsIn(lesson).size, "percentCompleted" to percentCompleted(lesson),
        "price" to lesson.data.price, "audioUrl" to audioUrl(lesson), "videoUrl" to null,
    ) + sharedBy(course)
}

fun Call.courseItem(course: DataCourse): Map<String, Any?> {
    val lessons = store.lessonsOf(course)
    val completed = lessons.count { store.lessonStates[it.id]?.completed == true }
    return mapOf(
        "id" to course.id, "type" to "collection", "title" to course.title, "description" to course.description,
        "status" to status(course), "level" to course.level, "tags" to course.tags, "lessonsCount" to lessons.size,
        "duration" to lessons.sumOf { it.duration }, "wordCount" to lessons.sumOf { it.words.size },
        "newWordsCount" to if (lessons.isEmpty()) 0 else newWords(lessons),
        "cardsCount" to lessons.flatMap { store.cardsIn(it) }.distinct().size,
        "rosesCount" to course.roses + if (course.id in store.likedCourses) 1 else 0,
        "isTaken" to isTaken(course), "isCompleted" to (lessons.isNotEmpty() && completed == lessons.size),
        "completedRatio" to if (lessons.isEmpty()) 0.0 else completed.toDouble() / lessons.size,
        "lessonsSortBy" to "pos", "isAvailable" to true, "price" to 0, "videoUrl" to null, "audioUrl" to null,
    ) + sharedBy(course)
}

private fun Call.counter(id: Int, lessons: List<Lesson>, taken: Boolean = false): Map<String, Any?> {
    val states = lessons.mapNotNull { store.lessonStates[it.id] }
    val terms = lessons.flatMap { it.terms }.toSet()
    val new = if (lessons.isEmpty()) 0 else newWords(lessons)
    return mapOf(
        "id" to id, "roseGiven" to states.any { it.roseGiven },
        "progress" to if (lessons.isEmpty()) 0.0 else lessons.sumOf { percentCompleted(it) } / lessons.size / 100,
        "listenTimes" to states.sumOf { it.listenTimes }, "readTimes" to states.sumOf { it.readTimes },
        "isTaken" to (taken || states.any { it.taken }), "isCompletelyTaken" to (states.size == lessons.size && states.all { it.taken }),
        "difficulty" to if (terms.isEmpty()) 0.0 else new.toDouble() / terms.size,
        "rosesCount" to lessons.sumOf { roses(it) }, "lessonsCount" to lessons.size, "newWordsCount" to new,
        "knownWordsCount" to terms.count { store.termStatus(lessons.first().language, it) == "known" },
        "cardsCount" to lessons.flatMap { store.cardsIn(it) }.distinct().size,
        "totalWordsCount" to lessons.sumOf { it.words.size }, "uniqueWordsCount" to terms.size,
        "isFavorite" to (lessons.isNotEmpty() && lessons.all { store.isFavorite(it.id) }),
    )
}
