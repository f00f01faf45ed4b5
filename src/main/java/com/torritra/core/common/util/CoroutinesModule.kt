/*
 * Hilt supplies these values wherever an unqualified CoroutineScope or CoroutineDispatcher is
 * injected.
 */
package com.torritra.core.common.util

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The app-wide coroutine scope, which outlives the screens, and the dispatcher for I/O. */
@Module
@InstallIn(SingletonComponent::class)
object CoroutinesModule {
    /**
     * One scope for the app's life; with SupervisorJob a failing child doesn't cancel its siblings
     * or the scope itself.
     */
    @Provides
    @Singleton
    fun applicationScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @Provides
    fun ioDispatcher(): CoroutineDispatcher = Dispatchers.IO
}
