package model

/** A course put whole into a playlist: its lessons play at [position], before the lesson there. */
data class UnitDto(
    val id: Int,
    val position: Int? = null,
)
