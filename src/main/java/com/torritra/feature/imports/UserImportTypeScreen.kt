package com.torritra.feature.imports

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import com.torritra.feature.imports.data.UserImportSourceType

/** Lists every import source type; a click passes the chosen one to [onTypeClick]. */
@Composable
fun UserImportTypeScreen(onTypeClick: (UserImportSourceType) -> Unit) {
    LazyColumn {
        items(UserImportSourceType.entries) { type ->
            UserImportTypeSelector(null, type) { onTypeClick(type) }
        }
    }
}
