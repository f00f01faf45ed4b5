/*
 * Compose dialogs that appear only while their flag is true. The caller holds the flag, and each
 * dialog goes away only when the caller sets it back to false.
 */
package com.torritra.core.premium

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/** A spinner over the screen while the store confirms a purchase. */
@Composable
fun PremiumLoadingDialog(isLoading: Boolean) {
    if (isLoading) {
        // The dismiss request is empty, so back or an outside tap does not close the spinner. It
        // stays until isLoading becomes false.
        Dialog(onDismissRequest = {}) { CircularProgressIndicator() }
    }
}

/** Asks whether the app may send notifications: allow, or not now. */
@Composable
fun NotificationPermissionSheet(show: Boolean, onDismiss: () -> Unit, onAllow: () -> Unit, onNotNow: () -> Unit) {
    if (show) {
        // Back or an outside tap calls onDismiss, which is separate from onNotNow. The sheet stays
        // until the caller clears show from each of its three callbacks.
        Dialog(onDismissRequest = onDismiss) {
            Surface(shape = MaterialTheme.shapes.medium) {
                Column(modifier = Modifier.padding(24.dp), horizontalAlignment = Alignment.End) {
                    Text(stringResource(R.string.notification_permission_message))
                    TextButton(onClick = onAllow) { Text(stringResource(R.string.notification_permission_allow)) }
                    TextButton(onClick = onNotNow) { Text(stringResource(R.string.notification_permission_not_now)) }
                }
            }
        }
    }
}
