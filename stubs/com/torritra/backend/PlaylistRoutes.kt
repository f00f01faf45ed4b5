// Part of the backend stand-in (BackendServer): the user's playlists of lessons, per language,
// with a default one ("Favorites") that can't be deleted.
package com.torritra.backend

fun Routes.playlistRoutes() {
    get("{language}/playlists/") { call -> call.store.playlists(call.language).map { folder(it) } }

    // A playlist made for a course (courseId) starts with the course's lessons, in their order.
    post("{language}/playlists/") { call ->
        val course = call.body()["courseId"]?.toString()?.toIntOrNull()?.let { id ->
            call.store.courses[id]?.takeIf { it.language == call.language } ?: throw HttpError(404, detail("No such course."))
        }
        val playlist = call.store.createPlaylist(call.language, call.title())
        course?.let { playlist.lessons += call.store.lessonsOf(it).map { lesson -> lesson.id } }
        folder(playlist)
    }

    patch("{language}/playlists/{pk}/") { call ->
        val playlist = call.playlist()
        playlist.title = call.title()
        folder(playlist)
    }

    delete("{language}/playlists/{pk}/") { call ->
        val playlist = call.playlist()
        if (playlist.isDefault) throw HttpError(400, detail("The default playlist can't be deleted."))
        call.store.playlists.remove(playlist)
        Unit
    }

    // Each lesson comes with its place in the playlist ("position").
    get("{language}/playlists/{pk}/lessons/") { call ->
        val playlist = call.playlist()
        call.paged(playlist.lessons.map { call.lesson(it) }) { call.lessonItem(it) + ("position" to playlist.position(it.id)) }
    }

    post("{language}/playlists/{pk}/lessons/") { call ->
        val playlist = call.playlist()
        val lesson = call.lesson((call.required("lessonId") as Number).toInt())
        if (lesson.id !in playlist.lessons) {
            playlist.positions[lesson.id] = playlist.nextPosition()
            playlist.lessons += lesson.id
        }
        Unit
    }

    delete("{language}/playlists/{pk}/lessons/{lessonId}/") { call ->
        val playlist = call.playlist()
        if (!playlist.lessons.remove(call.intParam("lessonId"))) throw HttpError(404, detail("Not in this playlist."))
        playlist.positions.remove(call.intParam("lessonId"))
        Unit
    }

    // Courses put whole into a playlist: they play at their places, before the lesson there.
    get("{language}/playlists/{pk}/courses/") { call ->
        call.playlist().courses.map { (id, position) -> mapOf("id" to id, "position" to position) }
    }

    post("{language}/playlists/{pk}/courses/") { call ->
        val playlist = call.playlist()
        val course = call.store.courses[(call.required("courseId") as Number).toInt()]?.takeIf { it.language == call.language }
            ?: throw HttpError(404, detail("No such course."))
        if (course.id !in playlist.courses) playlist.courses[course.id] = playlist.nextPosition()
        Unit
    }
}

private fun Call.playlist(): Playlist =
    store.playlists(language).firstOrNull { it.pk == intParam("pk") } ?: throw HttpError(404, detail("No such playlist."))

private fun Call.title(): String = required("title").toString().trim().ifEmpty { throw HttpError(400, mapOf("title" to listOf("This field may not be blank."))) }

private fun folder(playlist: Playlist) =
    mapOf("pk" to playlist.pk, "title" to playlist.title, "isDefault" to playlist.isDefault, "isFeatured" to false)
