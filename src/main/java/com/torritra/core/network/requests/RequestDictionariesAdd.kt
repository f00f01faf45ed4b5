/*
 * Request body naming one dictionary to add. dictionaryId starts at 0.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestDictionariesAdd {
    var dictionaryId: Int = 0
}
