/*
 * Navigates to the dictionary destination for each clicked word and dictionary pair, passing the
 * dictionary's meaning for the word, its url and its language code as the locale.
 */
package com.torritra.core.token

import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.navigation.Destination.DictionaryDestination

internal suspend fun TokenFragment.observeDictionaryClicks() {
    viewModel.dictionaryClicks
        .collectLatest { (word, dictionary) ->
            val meaning = dictionary.meaningFor(word)
            navGraphController.navigate(
                DictionaryDestination(
                    word = word,
                    meaning = meaning,
                    url = dictionary.url(),
                    locale = dictionary.languageCode,
                ),
            )
        }
}
