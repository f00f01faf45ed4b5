package com.torritra.core.model.lesson

/** A lesson's simplified version, as the database joins them. */
typealias LessonsSimplified = com.torritra.core.database.entity.LessonsSimplifiedJoin
