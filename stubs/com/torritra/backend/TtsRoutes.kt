// Part of the backend stand-in (BackendServer): text to speech. The voices of each language come
// from the data file; an utterance is a silent WAV, about as long as its text takes to say, kept by
// its number.
package com.torritra.backend

fun Routes.ttsRoutes() {
    get("{language}/tts/voices/") { call -> call.store.data.voices[call.language].orEmpty() }

    post("{language}/tts/") { call ->
        val text = call.required("text").toString()
        call.required("voice")
        call.store.utterances += text
        val id = call.store.utterances.size
        mapOf("idWithLanguageAndData" to "${call.language}:$id", "utteranceId" to id, "audio" to "${call.origin}/media/tts/$id.wav", "text" to text)
    }
}

fun Routes.ttsMediaRoutes() {
    get("tts/{file}", open = true) { call ->
        val text = call.store.utterances.getOrNull((call.param("file").removeSuffix(".wav").toIntOrNull() ?: 0) - 1)
            ?: throw HttpError(404, detail("No such utterance."))
        // About two words a second, one second at least.
        Media("audio/wav", silence(1 + text.split(' ').size / 2))
    }
}

/** The reader's fonts, which the app downloads: stubs/fonts holds each under its name (a copy of a machine's font). */
fun Routes.fontRoutes() {
    get("fonts/{name}/") { call ->
        val file = java.io.File("stubs/fonts/${call.param("name")}.ttf")
        if (!file.isFile) throw HttpError(404, detail("No such font."))
        Media("font/ttf", file.readBytes())
    }
}
