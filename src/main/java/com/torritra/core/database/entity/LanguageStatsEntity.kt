/*
 * Describes one row of the language_stats table and, through its Moshi annotation, the same row as
 * JSON. Three strings identify the row, and each of the other 25 properties is a LanguageStatValue
 * whose own columns Room flattens into this table. The matching JSON adapter lists the same
 * property names by hand, so a renamed or added property has to be changed there too.
 */
package com.torritra.core.database.entity

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.torritra.core.model.language.LanguageStatValue
import com.squareup.moshi.JsonClass

/**
 * Each embedded value needs its own prefix because all 25 share one type; without prefixes their
 * column names would collide. A LanguageStatValue property named x under wpm, for instance, is
 * stored as the column wpm_x. Only languageAndPeriod is the primary key, and nothing here checks
 * it against language or period.
 */
@JsonClass(generateAdapter = true)
@Entity(tableName = "language_stats")
data class LanguageStatsEntity(
    @PrimaryKey val languageAndPeriod: String,
    val language: String,
    val period: String,
    @Embedded(prefix = "lessonCompleted_") val lessonCompleted: LanguageStatValue,
    @Embedded(prefix = "speakingUsage_") val speakingUsage: LanguageStatValue,
    @Embedded(prefix = "coinsWords_") val coinsWords: LanguageStatValue,
    @Embedded(prefix = "lessonShared_") val lessonShared: LanguageStatValue,
    @Embedded(prefix = "translationsShared_") val translationsShared: LanguageStatValue,
    @Embedded(prefix = "lessonPublished_") val lessonPublished: LanguageStatValue,
    @Embedded(prefix = "studyTime_") val studyTime: LanguageStatValue,
    @Embedded(prefix = "wpm_") val wpm: LanguageStatValue,
    @Embedded(prefix = "lessonTaken_") val lessonTaken: LanguageStatValue,
    @Embedded(prefix = "translationsCreated_") val translationsCreated: LanguageStatValue,
    @Embedded(prefix = "learnedWords_") val learnedWords: LanguageStatValue,
    @Embedded(prefix = "readingUsage_") val readingUsage: LanguageStatValue,
    @Embedded(prefix = "listening_") val listening: LanguageStatValue,
    @Embedded(prefix = "earnedCoins_") val earnedCoins: LanguageStatValue,
    @Embedded(prefix = "coinsRead_") val coinsRead: LanguageStatValue,
    @Embedded(prefix = "reviewUsage_") val reviewUsage: LanguageStatValue,
    @Embedded(prefix = "listeningUsage_") val listeningUsage: LanguageStatValue,
    @Embedded(prefix = "writing_") val writing: LanguageStatValue,
    @Embedded(prefix = "createdLingQs_") val createdLingQs: LanguageStatValue,
    @Embedded(prefix = "knownWords_") val knownWords: LanguageStatValue,
    @Embedded(prefix = "lessonImported_") val lessonImported: LanguageStatValue,
    @Embedded(prefix = "translationsUsed_") val translationsUsed: LanguageStatValue,
    @Embedded(prefix = "reading_") val reading: LanguageStatValue,
    @Embedded(prefix = "coinsListen_") val coinsListen: LanguageStatValue,
    @Embedded(prefix = "speaking_") val speaking: LanguageStatValue
)
