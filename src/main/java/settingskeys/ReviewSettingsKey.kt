package settingskeys

import com.torritra.core.model.settings.ReviewSettingsKeys
import com.torritra.feature.settings.ViewKeys
import mappers.ReviewSettingsKeysMapper

/** The review setting that this row's key stands for; null for none. */
fun ViewKeys.toReviewSettingsKey(): ReviewSettingsKeys? = ReviewSettingsKeysMapper.map(this)
