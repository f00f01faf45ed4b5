package mappers

import com.torritra.core.model.settings.ReviewSettingsKeys
import com.torritra.feature.settings.ViewKeys
import keys.reviewSettingKey

/** The review setting that a settings row's key stands for; null for a key that stands for none. */
object ReviewSettingsKeysMapper {
    fun map(viewKey: ViewKeys): ReviewSettingsKeys? = reviewSettingKey(viewKey).takeIf { it != ReviewSettingsKeys.None }
}
