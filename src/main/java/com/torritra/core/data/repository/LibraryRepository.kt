package com.torritra.core.data.repository

import javax.inject.Inject
import javax.inject.Singleton

/** The library: shelves, courses and their lessons. Its members come with the screens that call them. */
@Singleton
class LibraryRepository @Inject constructor()
