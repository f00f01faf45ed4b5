/*
 * Each call returns a new array holding one null per flow.
 */
package com.torritra.feature.settings.review

import kotlinx.coroutines.flow.Flow

internal class SettingsArrayFactory(
    val flows: Array<Flow<Any?>>,
) : Function0<Array<Any?>> {
    override fun invoke(): Array<Any?> = arrayOfNulls(flows.size)
}
