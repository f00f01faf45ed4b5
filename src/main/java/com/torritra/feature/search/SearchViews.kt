package com.torritra.feature.search

import android.content.Context
import android.widget.Spinner
import com.torritra.core.model.LearningLevel
import com.torritra.core.model.library.Sort
import com.torritra.core.model.library.SortType
import com.torritra.core.ui.ImageSize
import kotlin.math.roundToInt

/** The orders offered for a list of [this] type; the first is its default. */
fun SortType.sortOptions(): List<Sort> = when (this) {
    SortType.New -> listOf(Sort.Newest, Sort.Position)
    else -> listOf(Sort.Position, Sort.Newest)
}

/** The image to load at [size]: the scaled one for rows, else the original; each falls back to the other. */
fun scaledImageUrl(imageUrl: String?, originalImageUrl: String?, size: ImageSize): String? = when (size) {
    ImageSize.Medium -> imageUrl?.ifEmpty { null } ?: originalImageUrl
    ImageSize.Original -> originalImageUrl?.ifEmpty { null } ?: imageUrl
}

/** A share of new words (0 to 1) as a whole percentage. */
fun Double.toDifficulty(): Int = (this * 100).roundToInt()

fun LearningLevel.getLevelString(context: Context): String = context.getString(
    when (this) {
        LearningLevel.Beginner1 -> R.string.level_beginner1
        LearningLevel.Beginner2 -> R.string.level_beginner2
        LearningLevel.Intermediate1 -> R.string.level_intermediate1
        LearningLevel.Intermediate2 -> R.string.level_intermediate2
        LearningLevel.Advanced1 -> R.string.level_advanced1
        LearningLevel.Advanced2 -> R.string.level_advanced2
    },
)

/** Selects the entry that shows [value], without an animation; an unknown value selects nothing. */
fun Spinner.setSelectedValue(value: String) {
    val position = (0 until (adapter?.count ?: 0)).firstOrNull { adapter.getItem(it) == value } ?: return
    setSelection(position, false)
}
