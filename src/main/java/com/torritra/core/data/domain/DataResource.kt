package com.torritra.core.data.domain

import android.util.Log

/**
 * A value on its way from a repository: its status, the data when there is some, and the error
 * when the request failed. Data and error may both be set.
 */
data class DataResource<out T>(
    val status: Status,
    val data: T? = null,
    val error: Throwable? = null,
) {
    enum class Status { SUCCESS, ERROR, LOADING, EMPTY }

    val exception: Throwable? get() = error
    val message: String? get() = error?.message

    companion object {
        fun <T> success(data: T?): DataResource<T> = DataResource(Status.SUCCESS, data)

        fun <T> error(error: Throwable?, data: T? = null): DataResource<T> = DataResource(Status.ERROR, data, error)

        /** An error told by its [message]. */
        fun <T> error(message: String?, data: T?): DataResource<T> = DataResource(Status.ERROR, data, Exception(message))

        fun <T> loading(data: T? = null): DataResource<T> = DataResource(Status.LOADING, data)
    }
}

val DataResource<*>.isError: Boolean get() = status == DataResource.Status.ERROR

@JvmName("hasError")
fun DataResource<*>.isError(): Boolean = isError

val DataResource<*>.isFailure: Boolean get() = isError

/**
 * Logs a resource's error; a resource without one logs its status.
 */
fun reportError(resource: DataResource<*>) {
    Log.e("DataResource", "Request ended with ${resource.status}", resource.error)
}
