// Part of the backend stand-in (BackendServer): the online dictionaries of a language, and the
// ones the user chose, in the user's order.
package com.torritra.backend

fun Routes.dictionaryRoutes() {
    get("{language}/dictionaries/available/") { call ->
        call.store.data.dictionaries.filter { it.language == call.language }.map { call.dictionary(it, -1) }
    }

    get("{language}/dictionaries/") { call ->
        call.chosen().mapIndexed { order, id -> call.dictionary(call.store.data.dictionaries.first { it.id == id }, order) }
    }

    post("{language}/dictionaries/") { call ->
        val id = (call.required("dictionaryId") as Number).toInt()
        if (call.store.data.dictionaries.none { it.id == id && it.language == call.language }) {
            throw HttpError(400, mapOf("dictionaryId" to listOf("No dictionary $id for ${call.language}.")))
        }
        if (id !in call.chosen()) call.chosen() += id
        Unit
    }

    delete("{language}/dictionaries/{id}/") { call ->
        if (!call.chosen().remove(call.intParam("id"))) throw HttpError(404, detail("Not one of your dictionaries."))
        Unit
    }

    post("{language}/dictionaries/order/") { call ->
        val ids = (call.required("dictionaryIds") as List<*>).map { (it as Number).toInt() }
        if (ids.sorted() != call.chosen().sorted()) throw HttpError(400, mapOf("dictionaryIds" to listOf("Give each of your dictionaries once.")))
        call.chosen().apply {
            clear()
            addAll(ids)
        }
        Unit
    }
}

private fun Call.chosen(): MutableList<Int> = store.userDictionaries.getOrPut(language) { mutableListOf() }

private fun Call.dictionary(dictionary: DataDictionary, order: Int) = mapOf(
    "id" to dictionary.id, "name" to dictionary.name, "order" to order, "langTo" to dictionary.langTo,
    "url_trans" to dictionary.url, "url_def" to dictionary.url, "popup_window" to false,
)
