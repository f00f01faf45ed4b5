package com.torritra.core.premium

import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.navOptions
import com.torritra.core.navigation.NavGraphController
import com.torritra.core.navigation.Route
import kotlinx.coroutines.launch

/** Starts the chosen plan's trial: a purchase of the package that offers it. */
fun FreeTrialViewModel.startFreeTrial(state: FreeTrialUiState) {
    val product = observeProductList().value.firstOrNull { product ->
        product.subscriptionOfferDetails?.any { state.selectedPlan in it.offerTags } == true
    } ?: return
    resetTrialState()
    viewModelScope.launch { purchase(product.productId) }
}

/** Goes on with the free account. */
fun FreeTrialViewModel.continueWithoutTrial(navController: NavController, args: FreeTrialArgs?) = close(navController)

fun FreeTrialViewModel.close(navController: NavController) {
    navController.popBackStack()
}

/** After the notification question: back to where the trial was opened from. */
fun FreeTrialViewModel.restore(navController: NavController) = close(navController)

/** The upgrade screen's packages, in the trial's place. */
fun FreeTrialViewModel.showPlans(navController: NavController) {
    navController.popBackStack()
    navController.navigate(R.id.upgradeFragment, bundleOf("attemptedPriorActionBeforePremium" to "Free trial"))
}

/** Forgets the signed-in user and leaves for the onboarding's sign-in, as the settings' Log out does. */
fun FreeTrialViewModel.signOut(navController: NavController) {
    viewModelScope.launch {
        signOut()
        NavGraphController.route(Route.Logout)?.let {
            navController.navigate(it.destinationId, it.arguments, navOptions { popUpTo(R.id.homeFragment) { inclusive = true } })
        }
    }
}
