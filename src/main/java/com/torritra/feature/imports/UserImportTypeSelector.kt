/*
 * Compose pieces for the import screens: a clickable row that names a source type and, in the
 * object of the same name, the form's two kinds of field. Each one fills the width, and a null
 * modifier falls back to the plain Modifier.
 */
package com.torritra.feature.imports

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.torritra.core.ui.theme.LocalDimens
import com.torritra.feature.imports.data.UserImportSourceType

/** A row of the type list: the source type's name; a click chooses it. */
@Composable
fun UserImportTypeSelector(modifier: Modifier?, type: UserImportSourceType, onClick: () -> Unit) {
    // The type's enum name is shown as it is, not as a localised label.
    Text(
        text = type.name,
        modifier = (modifier ?: Modifier).fillMaxWidth().clickable(onClick = onClick).padding(LocalDimens.current.screenPadding),
        style = MaterialTheme.typography.titleMedium,
    )
}

/** The fields of the import form: a chosen value that a click changes, and a typed text. */
object UserImportTypeSelector {
    @Composable
    fun Selector(modifier: Modifier?, title: String, value: String, onClick: () -> Unit) {
        // The whole column, label and value together, is the click target; the value cannot be
        // edited here.
        Column((modifier ?: Modifier).fillMaxWidth().clickable(onClick = onClick)) {
            Text(text = title, style = MaterialTheme.typography.labelMedium)
            Text(text = value, style = MaterialTheme.typography.bodyLarge)
        }
    }

    @Composable
    fun TextInput(modifier: Modifier?, title: String, value: String, hint: String, onChanged: (String) -> Unit) {
        // The field is stateless: it shows value and reports each edit through onChanged, so the
        // caller must feed the new text back or the field will not change.
        OutlinedTextField(
            value = value,
            onValueChange = onChanged,
            modifier = (modifier ?: Modifier).fillMaxWidth(),
            label = { Text(text = title) },
            placeholder = { Text(text = hint) },
        )
    }
}
