package com.torritra.feature.review

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.token.TokenTransliteration

/**
 * A reviewed term as the session's results list and the result page (a flashcard's back) show it:
 * its words in its [sentence], [tags], [translation], its status as [progress] towards
 * [progressMax], its next review ([metadata]) and the phrase it was saved from ([comment]).
 */
data class TagsResult(
    val term: String?,
    val meanings: List<String>,
    val status: Int,
    val extendedStatus: Int?,
    val tokens: List<String> = emptyList(),
    val sentence: String = term.orEmpty(),
    val tags: List<String> = emptyList(),
    val translation: String = meanings.joinToString(", "),
    val progress: Int = status,
    val progressMax: Int = CardStatus.Known.value,
    val metadata: String? = null,
    val comment: String? = null,
    val transliteration: TokenTransliteration? = null,
) {
    val word: String get() = term.orEmpty()
}

fun interface ClickListener<T> {
    fun onClick(item: T)
}

/** A tap on a row's status, with the row and the status view that was tapped. */
fun interface StatusClickListener {
    fun onStatusClicked(holder: RecyclerView.ViewHolder, token: TagsResult, view: View)
}

/** A term's meanings as one line. */
object TextFormat {
    fun format(meanings: List<String>): String = meanings.joinToString(", ")
}
