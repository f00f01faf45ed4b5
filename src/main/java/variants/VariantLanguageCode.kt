package variants

import com.torritra.core.model.settings.ReviewSettingsKeys
import com.torritra.feature.settings.ViewKeys
import keys.reviewSettingKey

/** The name under which the user's variant (transliteration) of this review mode's key is kept; null for another key. */
fun ViewKeys.variantLanguageCode(): String? = reviewSettingKey(this).takeIf { it != ReviewSettingsKeys.None }?.name
