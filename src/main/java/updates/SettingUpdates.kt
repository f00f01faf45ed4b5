/*
 * Two more single-field updates built on ProfileSettingUpdate; as with the others, the field is
 * set only when the update is invoked.
 */
package updates

import com.torritra.core.model.user.ProfileSettingType
import profilesettings.ProfileSettingUpdate

class AutoplayTtsSettingUpdate(type: ProfileSettingType, active: Boolean) : ProfileSettingUpdate({ type.autoplayTts = active })
class BackStatusSettingUpdate(type: ProfileSettingType, active: Boolean) : ProfileSettingUpdate({ type.flashcardBackStatusBarActive = active })
