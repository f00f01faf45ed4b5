/*
 * Deletes the given language entities through the DAO, then inserts just their codes, in that
 * order.
 */
package com.torritra.core.data.repository

import com.torritra.core.database.entity.LanguageContextEntity
import dao.LanguageContextDao

internal suspend fun LanguageRepositoryImpl.updateUserLanguagesBlock(entities: ArrayList<LanguageContextEntity>, dao: LanguageContextDao) {
    dao.deleteAll((entities))
    dao.insertCodes(entities.map { it.code })
}
