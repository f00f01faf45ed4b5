/*
 * Binds the achievement controllers as app-wide singletons. Because the notifications controller
 * is a singleton, the milestones controller receives the same instance that every other injector
 * of NotificationsController gets, along with the user session and the shared scope.
 */
package com.torritra.core.achievements

import com.torritra.core.achievements.delegate.MilestonesControllerDelegateImpl
import com.torritra.core.session.UserSessionViewModelDelegate
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope

@Module
@InstallIn(SingletonComponent::class)
object AchievementsModule {
    @Provides
    @Singleton
    fun notificationsController(): NotificationsController = NotificationsControllerImpl()

    @Provides
    @Singleton
    fun milestonesController(session: UserSessionViewModelDelegate, notifications: NotificationsController, scope: CoroutineScope): MilestonesController =
        MilestonesControllerDelegateImpl(session, notifications, scope)
}
