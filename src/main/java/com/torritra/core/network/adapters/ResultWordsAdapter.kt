/*
 * Reads a JSON object of words keyed by id into ResultWords, copying each key into its word's id;
 * writing keys words by id, where a later duplicate id wins.
 */
package com.torritra.core.network.adapters

import com.torritra.core.network.result.ResultWord
import com.torritra.core.network.result.ResultWords
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

public class ResultWordsAdapter {
    @FromJson
    public fun wordsFromJson(data: Map<Int, ResultWord>): ResultWords {
        data.forEach { (k, v) ->
            v.id = k
        }
        return ResultWords(data.values.toList())
    }

    @ToJson
    public fun wordsToJson(words: ResultWords): Map<Int, ResultWord> {
        return words.words.associateBy({ it.id }, { it })
    }
}
