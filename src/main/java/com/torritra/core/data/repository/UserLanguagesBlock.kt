/*
 * Clears the passed language entities via the DAO, then inserts their codes, one per entity.
 */
package com.torritra.core.data.repository

import dao.LanguageContextDao
import com.torritra.core.database.entity.LanguageContextEntity

internal suspend fun LanguageRepositoryImpl.userLanguagesBlock(entities: ArrayList<LanguageContextEntity>, dao: LanguageContextDao) {
    dao.deleteAll((entities))
    dao.insertCodes(entities.map { it.code })
}
