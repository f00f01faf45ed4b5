/*
 * Links each in-app notification action to a button label. The title field holds an R.string
 * resource ID, not the text itself.
 */
package com.torritra.core.model.notification

import com.torritra.core.model.R

public enum class InAppNotificationAction(
  public val title: Int,
) {
  Yes(R.string.app_yes),
  No(R.string.app_no),
  AdjustSettings(R.string.toast_adjust_settings),
  Reload(R.string.app_reload),
  Close(R.string.app_close),
  Understood(R.string.an_notice_understood),
}
