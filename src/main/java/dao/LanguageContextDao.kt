package dao

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import com.torritra.core.database.entity.LanguageContextEntity

/** The codes of the user's languages (their language contexts), kept on the device. */
@Dao
abstract class LanguageContextDao {
    @Query("DELETE FROM language_contexts WHERE code IN (:codes)")
    abstract suspend fun deleteCodes(codes: List<String>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(codes: List<LanguageContextCode>)

    suspend fun deleteAll(entities: List<LanguageContextEntity>) = deleteCodes(entities.map { it.code })

    suspend fun insertCodes(codes: List<String>) = insert(codes.map(::LanguageContextCode))
}

/** A language of the user, by its code. */
@Entity(tableName = "language_contexts")
data class LanguageContextCode(@PrimaryKey val code: String)
