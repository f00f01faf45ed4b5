package keys

import com.torritra.core.model.settings.ReviewSettingsKeys
import com.torritra.feature.settings.ViewKeys

/** The review setting that a settings row's key stands for (the same name), or None. */
fun reviewSettingKey(viewKey: ViewKeys): ReviewSettingsKeys =
    ReviewSettingsKeys.entries.firstOrNull { it.name == viewKey.name } ?: ReviewSettingsKeys.None
