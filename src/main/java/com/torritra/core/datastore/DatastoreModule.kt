/*
 * Each Dagger @Binds method maps an implementation to its interface without provider code, so
 * every Impl class must itself be constructible by Hilt.
 */
package com.torritra.core.datastore

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Hands the four stores to whatever asks for their interfaces. */
@Module
@InstallIn(SingletonComponent::class)
abstract class DatastoreModule {
    /**
     * A binding adds no scope of its own; whether one instance is shared depends on the Impl
     * class's annotations.
     */
    @Binds
    abstract fun preferenceStore(store: PreferenceStoreImpl): PreferenceStore

    @Binds
    abstract fun profileStore(store: ProfileStoreImpl): ProfileStore

    @Binds
    abstract fun reviewStore(store: ReviewStoreImpl): ReviewStore

    @Binds
    abstract fun utilStore(store: UtilStoreImpl): UtilStore
}
