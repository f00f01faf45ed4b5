/*
 * Request body with a list of dictionary ids, which is null until set.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestDictionariesOrder {
    var dictionaryIds: List<Int>? = null
}
