package fonts

import com.torritra.core.font.ReaderFont

/** The typeface that a font's choice is named in. */
fun ReaderFont.fontType(): String = title
