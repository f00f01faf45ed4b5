package com.torritra.core.model.token

/** The meanings that users gave [term], most popular first. */
data class PopularMeanings(val term: String, val meanings: List<TokenMeaning>)
