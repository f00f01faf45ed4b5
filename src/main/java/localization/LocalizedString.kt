package localization

import android.content.Context
import androidx.annotation.StringRes

/** The string [resId] in the interface language that the app applies. */
fun localizedString(context: Context, @StringRes resId: Int): String = context.getString(resId)
