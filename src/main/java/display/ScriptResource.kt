package display

import com.torritra.core.model.settings.CantoneseScript
import scripts.cantoneseScriptLabel

/** The name that the settings selection shows for a Cantonese script. */
fun scriptResource(script: CantoneseScript): Int = script.cantoneseScriptLabel()
