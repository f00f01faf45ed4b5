package com.torritra.core.database.dao

/** The common base of the app's DAOs. */
abstract class BaseDao
