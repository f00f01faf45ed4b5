/*
 * Moshi qualifier for fields, kept at runtime so adapters can match it.
 */
package com.torritra.core.network.adapters

import com.squareup.moshi.JsonQualifier

@JsonQualifier
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
public annotation class SingleToArray
