package com.torritra.feature.review

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A term of the finished session as its results list shows it. */
data class TagsResult(
    val term: String?,
    val meanings: List<String>,
    val status: Int,
    val extendedStatus: Int?,
)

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
