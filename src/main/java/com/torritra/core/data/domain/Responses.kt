package com.torritra.core.data.domain

import retrofit2.HttpException
import retrofit2.Response

/** Calls that answer with no body hand back their response; a failed one throws like the others. */
fun <T> Response<T>.orThrow(): Response<T> = if (isSuccessful) this else throw HttpException(this)
