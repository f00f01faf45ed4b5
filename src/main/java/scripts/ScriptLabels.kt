/*
 * Each script value maps to a string resource id. Every `when` is exhaustive, so adding an enum
 * value fails to compile until that value is given a label. The order functions return the enum
 * ordinal, so the selection order follows the order in which the entries are declared.
 */
package scripts

import com.torritra.R
import com.torritra.core.model.settings.CantoneseScript
import com.torritra.core.model.settings.ChineseScript
import com.torritra.core.model.settings.ChineseTraditionalScript
import com.torritra.core.model.settings.JapaneseScript
import com.torritra.core.model.settings.LatinScript

// The names that the settings selection shows for each script, and the scripts' order there.

fun CantoneseScript.cantoneseScriptLabel(): Int = when (this) {
    CantoneseScript.Jyutping -> R.string.script_jyutping
    CantoneseScript.Simplified -> R.string.script_simplified
    CantoneseScript.Off -> R.string.script_off
}

fun LatinScript.latinScriptLabel(): Int = when (this) {
    LatinScript.Latin -> R.string.script_latin
    LatinScript.Off -> R.string.script_off
}

/**
 * Unlike the others, this is a plain function that takes the script as an argument, but it maps
 * values to labels the same way.
 */
fun selectionPayload(script: JapaneseScript): Int = when (script) {
    JapaneseScript.Furigana -> R.string.script_furigana
    JapaneseScript.Hiragana -> R.string.script_hiragana
    JapaneseScript.Romaji -> R.string.script_romaji
    JapaneseScript.Off -> R.string.script_off
}

/**
 * Reordering the enum's entries reorders the selection, because the ordinal is the position.
 */
fun ChineseScript.order(): Int = ordinal

fun ChineseTraditionalScript.order(): Int = ordinal
