/*
 * Treats furigana as a one-entry JSON object mapping text to reading; reading takes only the first
 * entry and throws on an empty object.
 */
package com.torritra.core.network.adapters

import com.torritra.core.network.result.ResultFurigana
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

public class ResultFuriganaAdapter {
    @FromJson
    public fun furiganaFromJson(data: Map<String, String>): ResultFurigana {
        return ResultFurigana(
            text = data.keys.first(),
            reading = data.values.first(),
        )
    }

    @ToJson
    public fun furiganaToJson(furigana: ResultFurigana): Map<String, String> {
        return mapOf(furigana.text to furigana.reading)
    }
}
