// Part of the backend stand-in (BackendServer): the user's cards (the vocabulary) and the meanings
// (hints) of terms. Cards are created, changed, reviewed and deleted here; a review moves a card's
// status up or down and sets when it is next due.
package com.torritra.backend

import java.util.Locale

fun Routes.cardRoutes() {
    get("{language}/cards/") { call ->
        val search = call.query["search"]?.lowercase(Locale.ROOT)
        val status = call.query["status"]?.toIntOrNull()
        // The vocabulary filters: cards with any of the tags (comma-separated), in the lesson or
        // in any lesson of the course.
        val tags = call.query["tags"]?.split(',')?.filter { it.isNotBlank() }.orEmpty()
        val lessons = call.query["lesson"]?.toIntOrNull()?.let { id -> listOfNotNull(call.store.lessons[id]) }
            ?: call.query["course"]?.toIntOrNull()?.let { id -> call.store.courses[id]?.let { call.store.lessonsOf(it) }.orEmpty() }
        val cards = call.store.cards.values.filter {
            it.language == call.language && (search == null || search in it.term) && (status == null || it.status == status) &&
                (tags.isEmpty() || it.tags.any { tag -> tag in tags }) && (lessons == null || lessons.any { lesson -> lesson.contains(it.term) })
        }
        val sorted = when (call.query["sortBy"]) {
            "alpha" -> cards.sortedBy { it.term }
            "status" -> cards.sortedBy { it.status }
            "srs" -> cards.sortedBy { it.srsDue }
            else -> cards.reversed()
        }
        call.paged(sorted) { call.card(it) }
    }

    post("{language}/cards/") { call ->
        val term = call.required("term").toString().trim().lowercase(Locale.ROOT)
        if (term.isEmpty()) throw HttpError(400, mapOf("term" to listOf("This field may not be blank.")))
        if (call.store.card(call.language, term) != null) throw HttpError(400, mapOf("term" to listOf("There is a card for $term already.")))
        call.card(call.store.createCard(call.language, term, call.body()))
    }

    get("{language}/cards/tags/") { call ->
        call.store.cards.values.filter { it.language == call.language }.flatMap { it.tags }.distinct().sorted()
    }

    get("{language}/cards/related/") { call ->
        val term = call.query["term"].orEmpty().lowercase(Locale.ROOT)
        call.store.cards.values.filter { it.language == call.language && it.term != term && term in it.term.split(' ') }.map {
            mapOf("term" to it.term, "normalizedTerm" to it.term, "hints" to it.hints.map { hint -> call.meaning(hint) })
        }
    }

    get("{language}/cards/{id}/") { call -> call.card(call.findCard()) }

    patch("{language}/cards/{id}/") { call ->
        val card = call.findCard()
        call.store.updateCard(card, call.body())
        call.card(card)
    }

    delete("{language}/cards/{id}/") { call ->
        call.store.cards.remove(call.findCard().pk)
        Unit
    }

    post("{language}/cards/{id}/review/") { call ->
        val card = call.findCard()
        if (card.status >= 4) throw HttpError(400, detail("Known and ignored cards are not reviewed."))
        when (call.required("result")) {
            "correct" -> call.store.setCardStatus(card, card.status + 1)
            "wrong" -> call.store.setCardStatus(card, (card.status - 1).coerceAtLeast(0))
            else -> throw HttpError(400, mapOf("result" to listOf("correct or wrong")))
        }
        call.card(card)
    }

    get("{language}/hints/") { call ->
        val term = call.query["term"].orEmpty().trim().lowercase(Locale.ROOT)
        val locale = call.query["locale"]
        // Hints with the same text count together; the user's own count once more.
        call.store.hintsFor(call.language, term).filter { locale == null || it.locale == locale }
            .groupBy { it.locale to it.text.lowercase(Locale.ROOT) }.values
            .map { same -> same.first() to same.sumOf { it.popularity + if (it.creator == call.store.user.id) 1 else 0 } }
            .sortedByDescending { it.second }.map { (hint, popularity) -> call.meaning(hint) + ("popularity" to popularity) }
    }

    // Machine translation of a single word, which can't be had here: the stand-in answers with the
    // texts of the word's hints in the target language, the most popular first.
    get("{language}/translate/") { call ->
        val term = call.query["term"].orEmpty().trim().lowercase(Locale.ROOT)
        val target = call.query["target"] ?: throw HttpError(400, mapOf("target" to listOf("This field is required.")))
        val texts = call.store.hintsFor(call.language, term).filter { it.locale == target }
            .groupBy { it.text.lowercase(Locale.ROOT) }.values.sortedByDescending { same -> same.sumOf { it.popularity } }
        mapOf("termWithLanguageAndTarget" to "$term:${call.language}:$target", "translations" to texts.map { mapOf("translatedText" to it.first().text) })
    }

    patch("hints/{id}/") { call ->
        val hint = call.store.hints[call.intParam("id")] ?: throw HttpError(404, detail("No such hint."))
        if (hint.creator != call.store.user.id) throw HttpError(403, detail("Only your own hints can be changed."))
        call.body().string("text")?.let { hint.text = it }
        call.body().string("locale")?.let { hint.locale = it }
        (call.body()["is_google_translate"] as? Boolean)?.let { hint.isGoogleTranslate = it }
        call.meaning(hint)
    }
}

private fun Call.findCard(): Card =
    store.cards[intParam("id")]?.takeIf { it.language == language } ?: throw HttpError(404, detail("No such card."))

fun Call.card(card: Card): Map<String, Any?> = mapOf(
    "pk" to card.pk, "term" to card.term, "fragment" to card.fragment, "status" to card.status,
    "extended_status" to card.extendedStatus, "notes" to card.notes, "tags" to card.tags,
    "hints" to card.hints.map { meaning(it) }, "srsDueDate" to card.srsDue?.toString(),
)

fun Call.meaning(hint: Hint): Map<String, Any?> = mapOf(
    "id" to hint.id, "locale" to hint.locale, "text" to hint.text, "popularity" to hint.popularity, "flagged" to false,
    "term_id" to store.wordId(hint.language, hint.term), "word_id" to store.wordId(hint.language, hint.term),
    "creator_id" to hint.creator, "is_google_translate" to hint.isGoogleTranslate, "detected_locale" to hint.locale,
)
