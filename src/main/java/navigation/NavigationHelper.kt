package navigation

import android.os.Bundle
import androidx.navigation.NavController

/** Navigation by the id of a destination or an action, as the pieces name them by number. */
object NavigationHelper {
    fun navigate(resId: Int, navController: NavController, args: Bundle?) = navController.navigate(resId, args)
}
