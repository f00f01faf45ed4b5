package com.torritra.core.premium

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/** The store's packages, each with its buy button, and the message of a purchase that ended unpaid. */
@Composable
fun UpgradeUi(viewModel: UpgradeViewModel, onClick: () -> Unit) {
    val packages by viewModel.packages.collectAsState()
    val errorMessageRes by viewModel.errorMessageRes.collectAsState()
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        packages.forEach { item ->
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(item.title, modifier = Modifier.weight(1f))
                Button(onClick = { viewModel.purchase(item.productId) }) { Text(item.price) }
            }
        }
        errorMessageRes?.let {
            Text(stringResource(it), color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 8.dp))
        }
    }
}

/** The offer of the promo pricing version, when the packages carry one. */
@Composable
fun GooglePromoUi(viewModel: UpgradeViewModel) {
    val promoType by viewModel.googlePromoType.collectAsState()
    val offer = if (promoType == PricingHelper.getFlexiblePriceVersion()) viewModel.getGooglePricing() else viewModel.getSpecialWelcome()
    offer?.let {
        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(it.title, modifier = Modifier.weight(1f))
            Button(onClick = { viewModel.purchase(it.productId) }) { Text(it.price) }
        }
    }
}

/** The upgrade page's variant under test: the same packages and purchase, on a page of its own. */
@Composable
fun UpgradeTestContent(viewModel: UpgradeViewModel = hiltViewModel()) = UpgradeUi(viewModel = viewModel, onClick = {})
