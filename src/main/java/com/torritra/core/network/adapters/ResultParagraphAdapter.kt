/*
 * Represents a paragraph in JSON as a bare array of sentences, wrapping the array on read and
 * unwrapping it on write.
 */
package com.torritra.core.network.adapters

import com.torritra.core.network.result.ResultParagraph
import com.torritra.core.network.result.ResultSentence
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

public class ResultParagraphAdapter {
    @FromJson
    public fun paragraphFromJson(data: List<ResultSentence>): ResultParagraph {
        return ResultParagraph(sentences = data)
    }

    @ToJson
    public fun paragraphToJson(paragraph: ResultParagraph): List<ResultSentence> {
        return paragraph.sentences
    }
}
