package com.torritra.core.data.repository

import javax.inject.Inject
import javax.inject.Singleton

/** The count on the notifications badge. Its members come with the screens that call them. */
@Singleton
class BadgeRepository @Inject constructor()
