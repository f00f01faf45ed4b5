package com.torritra.feature.collections

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What the course screen's menu hands the vocabulary: the course to narrow it to, and the language. */
@Parcelize
data class WordsFragmentArgs(val course: Int?, val locale: String?) : Parcelable

/** What the course screen's menu hands the library: the language and the shelf to show, each none for the library as it is. */
@Parcelize
data class CoursesArgs(val language: String?, val shelf: String?) : Parcelable
